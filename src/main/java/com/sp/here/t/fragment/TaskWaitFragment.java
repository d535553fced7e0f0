/*
 * Shows a paged list of unassigned orders loaded through HttpService.getUnAssignedOrders, where
 * pull-down replaces the list and pull-up appends the next page. The refresh listeners set
 * loadMore and call executeWeb; doTask turns loadMore into a page number, and taskDone passes
 * successful payloads to taskDoneData, which fills the adapter and recomputes haveMore. The fields
 * loadMore, haveMore, orderId and requestCode carry state between these callbacks and the
 * adapter's getView. The fragment at index 1 of the fragment manager is used both as a TaskLT,
 * whose flag asks for a reload, and as the listener that receives count refresh calls. Returning
 * from order detail (100) or dispatch (101) reloads the list and sends one count notification.
 */
package com.sp.here.t.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.AppT;
import com.android.util.AndroidUtil;
import com.android.util.AppUtil;
import com.android.util.DateUtil;
import com.android.util.JsonArrayAdapter;
import com.android.util.ToastUtil;
import com.android.util.ViewHolder;
import com.android.widgets.MyButton;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.http.HttpResult;
import com.sp.here.t.fragment.listener.TaskRefreshCountListener;
import com.sp.here.t.siji.TaskLT;
import com.sp.here.t.siji.TaskOrderLT;
import com.sp.here.t.user.LoginT;
import com.sp.here.util.BaseLazyFragment;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 待指派订单列表
 */
public class TaskWaitFragment extends BaseLazyFragment {
	private TwinklingRefreshLayout msgRefresh;
	private ListView msgListView;
	/**
	 * 1-based page number that doTask computes and passes to the request.
	 */
	private int page;
	/**
	 * OrderID of the first row seen in getView, set to "0" after an empty result so the next
	 * non-empty first row counts as a change.
	 */
	private String orderId;
	private TaskWaitAdapter taskWaitAdapter;
	/**
	 * True when the last fill suggests another page exists; onLoadMore only requests when it is
	 * set.
	 */
	private boolean haveMore;
	/**
	 * Chooses between append (true) and replace (false); it must be set before each request
	 * because doTask, taskDoneData and getView all read it.
	 */
	private boolean loadMore;
	private TaskLT taskLT;
	private TaskRefreshCountListener taskRefreshCountListener;
	/**
	 * Holds 100 or 101 from a reload started in onActivityResult until its taskDone, otherwise -1,
	 * so the count notification fires once per return.
	 */
	private int requestCode = -1;
	/**
	 * Kept so onActivityResult can hand the same order to judgeVersion after the dispatch screen
	 * returns.
	 */
	private String paiOrderId;

	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
		setContentView(R.layout.task_wait_fragment);
		msgRefresh = (TwinklingRefreshLayout) findViewById(R.id.task_wait_fragment_refresh);
		msgListView = (ListView) findViewById(R.id.task_wait_fragment_listview);
		ProgressLayout header = new ProgressLayout(getActivity());
		LoadingView loadMoreView = new LoadingView(getActivity());
		msgRefresh.setHeaderView(header);
		msgRefresh.setBottomView(loadMoreView);
		msgRefresh.setOverScrollRefreshShow(false);
		msgRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
			@Override
			public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
				if (AndroidUtil.netOk(getActivity())) {
					loadMore = false;
					// 下拉刷新数据
					executeWeb(0, null);
				} else {
					// Without network the header is stopped at once so the spinner does not stay
					// open.
					msgRefresh.finishRefreshing();
					ToastUtil.centerToast(getActivity(), AppT.NET_WORK_UNABLE);
				}
			}

			@Override
			public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
				// 上拉加载数据
				if (haveMore && AndroidUtil.netOk(getActivity())) {
					loadMore = true;
					executeWeb(0, null);
				} else {
					msgRefresh.finishLoadmore();
					if (!AndroidUtil.netOk(getActivity())) {
						ToastUtil.centerToast(getActivity(), AppT.NET_WORK_UNABLE);
					} else if (!haveMore) {
						ToastUtil.centerToast(getActivity(), "没有更多的数据了");
						// Turning load-more off stops further pull-ups until taskDoneData or a
						// reload path turns it back on.
						msgRefresh.setEnableLoadmore(false);
					}
				}
			}
		});

		taskWaitAdapter = new TaskWaitAdapter(getActivity());
		msgListView.setAdapter(taskWaitAdapter);
		doTask(0);
		// Casts fragment index 1 to TaskLT; any other fragment at that index throws
		// ClassCastException. The wait flag is cleared because this load already covers it.
		taskLT = (TaskLT) getFragmentManager().getFragments().get(1);
		// 切换待指派角标置为false
		taskLT.setTaskWait(false);

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Same fragment cast to the listener; onDetach clears it so no reference to it is held
		// after detach.
		taskRefreshCountListener = (TaskRefreshCountListener) getFragmentManager().getFragments().get(1);
	}

	@Override
	protected void onFragmentStartLazy() {
		super.onFragmentStartLazy();
		// Only when the parent's flag is set are paging state reset, load-more re-enabled and the
		// first page reloaded.
		if (taskLT.isTaskWait()) {
			loadMore = false;
			if (!haveMore) {
				haveMore = true;
				msgRefresh.setEnableLoadmore(true);
			}
			taskLT.setTaskWait(false);
			doTask(0);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		taskRefreshCountListener = null;
	}

	@Override
	public HttpResult doTask(int action, Object... param) throws Exception {
		if (action == 0) {
			page = 1;
			if (loadMore) {
				// Assumes ten rows per page: with 20 rows loaded, 20 / 10 + 1 requests page 3.
				page = taskWaitAdapter.getCount() / 10 + 1;
			}
			return HttpService.getUnAssignedOrders(page);
		} else if (1 == action) {
			// Action 1 always asks for page 1 and ignores loadMore; it is used after a dispatch
			// returns.
			return HttpService.getUnAssignedOrders(1);
		}
		return super.doTask(action, param);
	}

	@Override
	public void taskDone(int action, HttpResult result) {
		if (null == result) {
			// A null result still stops both spinners; the null check covers the layout not being
			// set up yet.
			if (null != msgRefresh) {
				msgRefresh.finishRefreshing();
				msgRefresh.finishLoadmore();
			}
			toast(AppT.DEFAULT_HTTP_ERROR);
			return;
		}
		if (result.isSuccess()) {
			if (action == 0 || 1 == action) {
				JSONArray data = AppUtil.toJsonArray(result.payload.toString());
				taskDoneData(data);
				if (data.length() == 0) {
					// The "0" marker makes getView treat the next non-empty first row as new and
					// notify the listener.
					orderId = "0";
				}

				if (101 == requestCode || 100 == requestCode) {
					// Reset before notifying, so only the first result after a return sends
					// taskRefreshCount(4).
					requestCode = -1;
					taskRefreshCountListener.taskRefreshCount(4);
				}
			}
		} else {
			// These two messages mean the authorization failed, so the user is logged out and sent
			// to login instead of seeing a toast.
			if (!"未授权的请求".equals(result.returnMsg) && !"无效的授权".equals(result.returnMsg)) {
				if (null != msgRefresh) {
					msgRefresh.finishRefreshing();
					msgRefresh.finishLoadmore();
				}
				toast(result.returnMsg);
			} else {
				App.logout();
				open(LoginT.class, true);
			}
		}
	}

	private void taskDoneData(JSONArray data) {
		if (!loadMore) {
			taskWaitAdapter.fillNewData(data);
			msgRefresh.finishRefreshing();
		} else {
			// Appending puts the new objects into the adapter's own array, then
			// notifyDataSetChanged redraws the list.
			JSONArray old = taskWaitAdapter.getDatas();
			for (int i = 0; i < data.length(); i++) {
				old.put(data.optJSONObject(i));
			}
			taskWaitAdapter.notifyDataSetChanged();
			msgRefresh.finishLoadmore();

		}
		if (!haveMore) {
			// Re-enables load-more before haveMore is recomputed, since onLoadMore may have
			// switched it off.
			msgRefresh.setEnableLoadmore(true);
		}


		int count = taskWaitAdapter.getCount();
		// A full multiple of ten means another page may exist: 20 rows after a refresh gives true,
		// 23 gives false, and a load-more that returns 0 rows at 20 gives false.
		haveMore = count % 10 == 0 && (!loadMore || data.length() > 0);
		showListContent(msgListView, count > 0);
	}

	/**
	 * Builds one row per JSON order and serves as the click listener for both the row and its
	 * dispatch button.
	 */
	private class TaskWaitAdapter extends JsonArrayAdapter implements View.OnClickListener {
		public TaskWaitAdapter(Activity context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (convertView == null) {
				view = mInflater.inflate(R.layout.task_fetch_cell, null);
			}
			TextView timeTxt = ViewHolder.get(view, R.id.task_time_txt);
			TextView startAddressTxt = ViewHolder.get(view, R.id.task_start_address_txt);
			TextView endAddressTxt = ViewHolder.get(view, R.id.task_end_address_txt);
			TextView startQuTxt = ViewHolder.get(view, R.id.task_start_address_qu_txt);
			TextView endQuTxt = ViewHolder.get(view, R.id.task_end_address_qu_txt);
			TextView cargoTypeTxt = ViewHolder.get(view, R.id.task_cargo_type_txt);
			TextView cargoWeightTxt = ViewHolder.get(view, R.id.task_cargo_weight_txt);
			MyButton jinxingBtn = ViewHolder.get(view, R.id.task_jinxing_btn);
			LinearLayout taskLayout = ViewHolder.get(view, R.id.task_layout);
			TextView stateTxt = ViewHolder.get(view, R.id.task_state_txt);
			LinearLayout rightButtonLayout = ViewHolder.get(view, R.id.task_right_button_layout);
			ImageView arrowsImg = ViewHolder.get(view, R.id.task_right_arrows_img);
			TextView addressCountTv = ViewHolder.get(view, R.id.task_address_count_tv);

			JSONObject data = (JSONObject) getItem(position);

			// First row only: stores its OrderID when none is known, and on a refresh notifies
			// taskRefreshCount(-1) when that ID changed or the list was empty.
			if (getCount() > 0 && position == 0 && StringUtils.isBlank(orderId) && getCount() > 0) {
				orderId = data.optString("OrderID");
			} else if (getCount() > 0 && position == 0 && !loadMore) {
				if (!orderId.equals(data.optString("OrderID")) || orderId.equals("0")) {
					orderId = data.optString("OrderID");
					taskRefreshCountListener.taskRefreshCount(-1);
				}
			}

			int addressCount = data.optInt("AddressCount");
			// Only orders with more than one unloading address show the count badge.
			if (addressCount > 1) {
				addressCountTv.setVisibility(View.VISIBLE);
				addressCountTv.setText(String.format("多卸x%s", addressCount));
			} else {
				addressCountTv.setVisibility(View.GONE);
			}
			// After formatting, every "T" is replaced with a space and the pickup label is
			// appended.
			timeTxt.setText(DateUtil.formatShowDate1(data.optString("PrePickUpTime")).replaceAll("T", " ") + " 提货");
			if (StringUtils.isEmpty(formatShowAddress(data, "SProvince", "SCity", "SCaton"))) {
				startAddressTxt.setText("未知");
			} else {
				startAddressTxt.setText(formatShowAddress(data, "SProvince", "SCity", "SCaton"));
			}

			if (StringUtils.isEmpty(formatShowAddress(data, "SProvince", "SCity", "SCaton"))) {
				startAddressTxt.setText("未知");
			} else {
				startAddressTxt.setText(formatShowAddress(data, "SProvince", "SCity", "SCaton"));
			}

			if (StringUtils.isEmpty(formatShowAddress(data, "DProvince", "DCity", "DCaton"))) {
				endAddressTxt.setText("未知");
			} else {
				endAddressTxt.setText(formatShowAddress(data, "DProvince", "DCity", "DCaton"));
			}


			if (StringUtils.isNotEmpty(formatShowAddress(data, "SCaton", "SAddress"))) {
				startQuTxt.setText(formatShowAddress(data, "SCaton", "SAddress"));
			} else {
				startQuTxt.setText("未知");
			}

			if (StringUtils.isNotEmpty(formatShowAddress(data, "DCaton", "DAddress"))) {
				endQuTxt.setText(formatShowAddress(data, "DCaton", "DAddress"));
			} else {
				endQuTxt.setText("未知");
			}

			cargoTypeTxt.setText(data.optString("GoodsName"));
			// Spaces are removed before the blank and zero checks, so "12 .0" is treated like
			// "12.0".
			String weightRaw = data.optString("Num").replace(" ", "");
			if (StringUtils.isBlank(weightRaw)) {
				cargoWeightTxt.setText(String.format("0%s", data.optString("Unit")));
			} else {
				// Only the part after the first dot is checked for zeros. "12.0" shows as 12 via
				// optInt, while "12.5" shows as written. Without a dot, indexOf is -1, so the whole
				// string is checked: "5" shows as "5" and "0" shows as 0.
				if (StringUtils.containsOnly(weightRaw.substring(weightRaw.indexOf(".") + 1), "0")) {
					cargoWeightTxt.setText(String.format("%s%s", data.optInt("Num"), data.optString("Unit")));
				} else {
					cargoWeightTxt.setText(String.format("%s%s", data.optString("Num"), data.optString("Unit")));
				}
			}

			// Only "已成交" orders get the dispatch button; other statuses show the arrow and hide
			// the button layout.
			if ("已成交".equals(data.optString("OrderStatus"))) {
				arrowsImg.setVisibility(View.GONE);
				rightButtonLayout.setVisibility(View.VISIBLE);
				//司机类型 判断显示按钮文字
				if (App.getUserType() == 4) {
					jinxingBtn.setText("派船");
				} else {
					jinxingBtn.setText("派车");
				}
				// The button's tag holds the whole JSON object and the row's tag holds only the
				// OrderID string; onClick reads each back by view id.
				jinxingBtn.setTag(data);
				jinxingBtn.setOnClickListener(this);
				stateTxt.setText(data.optString("OrderStatus"));
			} else {
				arrowsImg.setVisibility(View.VISIBLE);
				rightButtonLayout.setVisibility(View.GONE);
				stateTxt.setText(data.optString("OrderStatus"));
			}

			taskLayout.setTag(data.optString("OrderID"));
			taskLayout.setOnClickListener(this);

			return view;
		}

		@Override
		public void onClick(View v) {
			//任务订单
			if (v.getId() == R.id.task_layout) {
				String orderId = (String) v.getTag();
				open(TaskOrderLT.class, 100, "taskData", orderId);
			} else if (v.getId() == R.id.task_jinxing_btn) {
				//去派车
				JSONObject data = (JSONObject) v.getTag();
				// The status is checked again from the tagged object before the dispatch screen is
				// opened.
				boolean is = "已成交".equals(data.optString("OrderStatus"));
				if (is) {
					paiOrderId = data.optString("OrderID");
					// Request code 101 makes onActivityResult reload with action 1 when the result
					// is RESULT_OK.
					jumpRn("PaiCar", "orderId", paiOrderId, JUMP_RN_PAICAR, getActivity(), 101);
				}
			}
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A return from JUMP_RN_PAICAR passes the stored paiOrderId to judgeVersion with request
		// code 101.
		if (requestCode == JUMP_RN_PAICAR) {
			judgeVersion("PaiCar", paiOrderId, getActivity(), 101);
		} else if (requestCode == 101) {
			if (resultCode == Activity.RESULT_OK) {
				loadMore = false;
				if (!haveMore) {
					haveMore = true;
					msgRefresh.setEnableLoadmore(true);
				}
				// The parameter hides the field, so this.requestCode records which return started
				// the reload for taskDone.
				this.requestCode = requestCode;
				doTask(1);
			}
		} else if (requestCode == 100) {
			// A return from order detail with no intent, or without isRefresh true, leaves the
			// list unchanged.
			if (null == data) {
				return;
			}
			if (data.getBooleanExtra("isRefresh", false)) {
				loadMore = false;
				if (!haveMore) {
					haveMore = true;
					msgRefresh.setEnableLoadmore(true);
				}
				this.requestCode = requestCode;
				doTask(0);
			}
		}
	}
}
