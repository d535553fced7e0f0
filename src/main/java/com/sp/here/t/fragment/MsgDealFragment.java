/*
 * Shows a paged message list with pull-to-refresh, load-more, mark-read and delete. Every request
 * runs through executeWeb, with the work done in doTask and the result handled in taskDone. Task 0
 * loads a page, 1 marks one message read, 3 marks all read and 4 deletes one. Each success of
 * tasks 1, 3 and 4 runs task 0 again. The loadMore flag decides whether task 0 replaces or appends
 * rows, so it must be set before each load. The host MsgT can force a reload through refreshDeal,
 * and yiduMsg stays white and clickable only while a loaded message is unread.
 */
package com.sp.here.t.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.AppT;
import com.android.util.AndroidUtil;
import com.android.util.AppUtil;
import com.android.util.DateUtil;
import com.android.util.JsonArrayAdapter;
import com.android.util.ToastUtil;
import com.android.util.ViewHolder;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.http.HttpResult;
import com.sp.here.t.siji.FreeOrderDT;
import com.sp.here.t.siji.TaskOrderLT;
import com.sp.here.t.user.ActivePushHtml;
import com.sp.here.t.user.MsgT;
import com.sp.here.util.BaseLazyFragment;
import com.sp.here.util.CustomDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgDealFragment extends BaseLazyFragment {

	private TextView yiduMsg;
	private String messageId, delId;
	private TwinklingRefreshLayout msgRefresh;
	private ListView msgListView;
	/**
	 * This is the page number sent by task 0; taskDone also checks it to decide whether to cache
	 * the payload.
	 */
	private int page;
	/**
	 * haveMore records whether another page may exist; loadMore records whether the running task 0
	 * appends.
	 */
	private boolean haveMore, loadMore;
	private MsgAdapter msgAdapter;
	private String orderId, carId;
	/**
	 * This is true when the last scan found an unread message; onFragmentStartLazy reapplies the
	 * matching yiduMsg state from it.
	 */
	private boolean dealFlag = false;
	/**
	 * This records whether the last opened message was already read; if so, onActivityResult skips
	 * the reload because nothing changed.
	 */
	private boolean isReadPage = false;
	

	@Override
	public void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
		setContentView(R.layout.msg_deal_fragment);
		
		// This view is looked up in the activity's layout, not the fragment's, so the host must
		// contain msg_yidu.
		yiduMsg = (TextView)getActivity().findViewById(R.id.msg_yidu);
		msgRefresh = (TwinklingRefreshLayout) findViewById(R.id.msg_deal_fragment_refresh);
		msgListView = (ListView) findViewById(R.id.msg_deal_fragment_listview);

		ProgressLayout header = new ProgressLayout(getActivity());
		LoadingView loadingView = new LoadingView(getActivity());
		msgRefresh.setHeaderView(header);
		msgRefresh.setBottomView(loadingView);
		msgRefresh.setOverScrollRefreshShow(false);
		msgRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
			@Override
			public void onRefresh(TwinklingRefreshLayout refreshLayout) {
				if (AndroidUtil.netOk(getActivity())) {
					loadMore = false;
					executeWeb(0, null);
				} else {
					msgRefresh.finishRefreshing();
					ToastUtil.centerToast(getActivity(), AppT.NET_WORK_UNABLE);
				}

			}

			@Override
			public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
				// Load-more runs only while haveMore is set and the network is up. Otherwise it
				// stops the spinner, and when no data remains it disables load-more until a later
				// load re-enables it.
				if (haveMore && AndroidUtil.netOk(getActivity())) {
					loadMore = true;
					executeWeb(0, null);
				} else {
					msgRefresh.finishLoadmore();
					if (!AndroidUtil.netOk(getActivity())) {
						ToastUtil.centerToast(getActivity(),
								AppT.NET_WORK_UNABLE);
					} else if (!haveMore) {
						ToastUtil.centerToast(getActivity(), "没有更多的数据了");
						msgRefresh.setEnableLoadmore(false);
					}
				}

			}
		});

		msgAdapter = new MsgAdapter(getActivity());
		msgListView.setAdapter(msgAdapter);
		executeWeb(0, null);
	}
	
	@Override
	protected void onFragmentStartLazy() {
		super.onFragmentStartLazy();
		// This brings the activity's button back in line with dealFlag when the fragment becomes
		// visible again.
		if(yiduMsg.isClickable() && !dealFlag){
			yiduMsg.setClickable(false);
			yiduMsg.setTextColor(0xff999999);
		}else if(!yiduMsg.isClickable() && dealFlag){
			yiduMsg.setClickable(true);
			yiduMsg.setTextColor(0xffffffff);
		}
	}
	
	private MsgT.MsgDealRefreshListener dealListener = new MsgT.MsgDealRefreshListener() {

		@Override
		public void refreshDeal() {
			loadMore = false;
			// Load-more may have been disabled at the end of the data, so it is re-enabled before
			// the list restarts from page 1.
			if (!haveMore) {
				haveMore = true;
				msgRefresh.setEnableLoadmore(true);
			}
			executeWeb(0, null);
			
		}
	};

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		((MsgT) context).setMsgDealRefreshListener(dealListener);
	}

	@Override
	public HttpResult doTask(int id, Object... objects) throws Exception {
		if (id == 0) {
			page = 1;
			if (loadMore) {
				// The next page is derived from the rows already loaded at ten per page; for
				// example, 20 rows give page 3.
				page = (msgAdapter.getCount() / 10) + 1;
			}
			return HttpService.message(page, 0);
		} else if (1 == id) {
			return HttpService.setRead(messageId);
		} else if (3 == id) {
			return HttpService.setallisread(0);
		} else if (4 == id) {
			return HttpService.deleteMessageByid(delId);
		}
		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2) {
			judgeVersion("WaybillDetails", orderId, getActivity(), 100);
		} else {
			// Results with other request codes reload from page 1, unless the opened message had
			// already been read.
			if(!isReadPage){
				loadMore = false;
				executeWeb(0, null);
			}
		}
	}

	/**
	 * The scan stops at the first unread message, enabling the button and setting dealFlag. If
	 * every message is read, the last pass leaves it disabled. A null or empty array changes
	 * nothing.
	 */
	private void initAllRead(JSONArray allDatas){
		if(allDatas != null){
			for(int i=0;i<allDatas.length();i++){
				Boolean isRead = allDatas.optJSONObject(i).optBoolean("IsRead");
				if(isRead == false){
					yiduMsg.setClickable(true);
					yiduMsg.setTextColor(0xffffffff);
					dealFlag = true;
					break;
				}else{
					yiduMsg.setClickable(false);
					yiduMsg.setTextColor(0xff999999);
					dealFlag = false;
					continue;
				}
			}
		}
	}
	
	@Override
	public void taskDone(int id, HttpResult result) {
		// A null result means the request itself failed; both spinners are stopped so the layout
		// is not left loading.
		if (result == null) {
			if (msgRefresh != null) {
				msgRefresh.finishRefreshing();
				msgRefresh.finishLoadmore();
			}
			toast(AppT.DEFAULT_HTTP_ERROR);
			return;
		}

		if (result.isSuccess()) {
			if (id == 0) {		
				JSONArray allDatas = AppUtil.toJsonArray(result.payload
						.toString());
				taskDoneData(allDatas);
				// An empty list disables yiduMsg but leaves dealFlag as it was.
				if(msgAdapter.getCount() != 0 ){
					initAllRead(msgAdapter.getDatas());
				}else{
					yiduMsg.setClickable(false);
					yiduMsg.setTextColor(0xff999999);
				}
				
				// Only a first-page load overwrites App.gMsg, so load-more pages never replace the
				// cached array.
				if (page == 1) {
					App.gMsg = AppUtil.toJsonArray(result.payload.toString());
				}

			} else if (1 == id) {
				loadMore = false;
				executeWeb(0, null);

			} else if (3 == id) {
				executeWeb(0, null);
			} else if (4 == id) {
				toast("删除成功");
				executeWeb(0, null);
			}
		} else {
			if (msgRefresh != null) {
				msgRefresh.finishRefreshing();
				msgRefresh.finishLoadmore();
			}
			toast(result.returnMsg);
		}
	}
	
	private void taskDoneData(JSONArray jsonArray) {
		// A refresh replaces the data. A load-more appends into the adapter's own array in place
		// and then notifies.
		if (!loadMore) {
			msgAdapter.fillNewData(jsonArray);
			msgRefresh.finishRefreshing();
		} else {
			JSONArray olddatas = msgAdapter.getDatas();
			for (int i = 0; i < jsonArray.length(); i++) {
				olddatas.put(jsonArray.optJSONObject(i));
			}
			msgAdapter.notifyDataSetChanged();
			msgRefresh.finishLoadmore();
		}
		// Load-more is re-enabled first, and haveMore is then recomputed from the new count.
		if (!haveMore) {
			msgRefresh.setEnableLoadmore(true);
		}
		int count = msgAdapter.getCount();
		// Worked cases: 30 rows after a refresh gives true; 25 rows gives false; a load-more that
		// returns nothing gives false. An empty refresh gives true, because 0 % 10 is 0.
		haveMore = count % 10 == 0 && (!loadMore || jsonArray.length() > 0);
		showListContent(msgListView, count > 0);
	}

	private class MsgAdapter extends JsonArrayAdapter {

		public MsgAdapter(Activity activity) {
			super(activity);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.msg_cell, null);
			}

			TextView msgTitle = (TextView) ViewHolder.get(convertView,
					R.id.msg_title);
			TextView msgContent = (TextView) ViewHolder.get(convertView,
					R.id.msg_content);
			TextView msgTime = (TextView) ViewHolder.get(convertView,
					R.id.msg_time);
			ImageView yiduOrWeidu = (ImageView) ViewHolder.get(convertView,
					R.id.msg_read);
			RelativeLayout layout = (RelativeLayout) ViewHolder.get(
					convertView, R.id.msg_layout);

			final JSONObject each = (JSONObject) getItem(position);
			final boolean isRead = each.optBoolean("IsRead");

			if(isRead){
				msgTitle.setTextColor(0xff999999);
				layout.setBackgroundResource(R.color.bg_color);
				yiduOrWeidu.setBackgroundResource(R.drawable.yidu);
			}else{
				msgTitle.setTextColor(0xff333333);
				layout.setBackgroundResource(R.color.layout_bg);
				yiduOrWeidu.setBackgroundResource(R.drawable.weidu);
			}
			
			msgTitle.setText(each.optString("Title"));
			msgContent.setText(each.optString("Content"));
			msgTime.setText(DateUtil
					.formatShowDate(each.optString("CreateTime")));
			layout.setTag(each.optString("ContentUrl"));
			
			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String url = (String) v.getTag();
					// The read state is saved so that onActivityResult can decide whether to
					// reload.
					isReadPage = isRead;
					// An unread message is marked read on the server while the detail screen
					// opens, and that success reloads the list.
					if(!isRead){
						messageId = each.optString("ID");
						executeWeb(1, null);
					}
					
					
					// The message Type picks the screen. "10" or "1" opens FreeOrderDT with
					// request code 100, "11" opens TaskOrderLT with 200, and "102" opens
					// ActivePushHtml with 100. Other types are only marked read.
					if ("10".equals(each.optString("Type"))
							|| "1".equals(each.optString("Type"))) {
						open(FreeOrderDT.class, 100, "contentUrl", url);
					} else if ("11".equals(each.optString("Type"))) {
						open(TaskOrderLT.class, 200, "contentUrl", url);
					} else if ("102".equals(each.optString("Type"))) {
						open(ActivePushHtml.class, 100, "Url", url);
					}
				}
			});

			layout.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// delId is kept in a field because doTask reads it when task 4 runs, after the
					// user confirms.
					delId = each.optString("ID");
					CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
					builder.setMessage("你确定要删除本条信息吗？");
					builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							loadMore = false;
							executeWeb(4, null);
						}
					});
					builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
					// Returning true consumes the long press, so the click listener does not also
					// fire.
					return true;
				}
			});

			return convertView;
		}
	}


}
