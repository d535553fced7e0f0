package com.sp.here.t.sub;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.util.AppUtil;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.android.widgets.pullrefresh.PullToRefreshBase;
import com.android.widgets.pullrefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.http.HttpResult;
import com.sp.here.t.BaseT;

import org.json.JSONObject;

/**
 * 我的消息（旧版首页的消息入口）：交易消息的第一页，点击未读消息设为已读
 */
public class MsgLT extends BaseT {

	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullToRefreshListView;

	private MsgAdapter mAdapter;

	/**
	 * 正在设为已读的消息
	 */
	private JSONObject selectedData;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "我的消息");
	}

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.signle_pull_to_refresh_listview);
		initNaviHeadView();

		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (isNetOk()) {
					executeWeb(0, null);
				} else {
					mPullToRefreshListView.onRefreshComplete();
				}
			}
		});
		ListView mListView = mPullToRefreshListView.getRefreshableView();
		mAdapter = new MsgAdapter(INSTANCE);
		mListView.setAdapter(mAdapter);
		mPullToRefreshListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshListView.setRefreshing(true);
			}
		}, 200);
	}

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		return flag == 1 ? HttpService.setRead(selectedData.optString("ID")) : HttpService.message(1, 0);
	}

	@Override
	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);
		mPullToRefreshListView.onRefreshComplete();
		if (result == null) {
			toast(DEFAULT_HTTP_ERROR);
		} else if (result.isSuccess()) {
			if (flag == 1) {
				addKeyValue2JsonObject(selectedData, "IsRead", true);
				mAdapter.notifyDataSetChanged();
			} else {
				// 首页的消息数和未读标记按App.gMsg显示
				App.gMsg = AppUtil.toJsonArray((String) result.payload);
				mAdapter.fillNewData(App.gMsg);
				showListContent(mPullToRefreshListView, mAdapter.getCount() > 0);
			}
		} else {
			toast(result.returnMsg);
		}
	}

	private class MsgAdapter extends JsonArrayAdapter {

		public MsgAdapter(Activity context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.msg_cell, null);
			}
			ImageView readImg = ViewHolder.get(convertView, R.id.msg_read);
			TextView titleTxt = ViewHolder.get(convertView, R.id.msg_title);
			TextView timeTxt = ViewHolder.get(convertView, R.id.msg_time);
			TextView contentTxt = ViewHolder.get(convertView, R.id.msg_content);

			final JSONObject each = (JSONObject) getItem(position);
			readImg.setImageResource(each.optBoolean("IsRead") ? R.drawable.yidu : R.drawable.weidu);
			titleTxt.setText(each.optString("Title"));
			timeTxt.setText(each.optString("CreateTime").replaceAll("T", " "));
			contentTxt.setText(each.optString("Content"));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!each.optBoolean("IsRead")) {
						selectedData = each;
						executeWeb(1, null);
					}
				}
			});
			return convertView;
		}
	}
}
