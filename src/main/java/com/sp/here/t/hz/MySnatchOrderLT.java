/*
 * Shows the order history returned by the task-history request as a pull-to-refresh list filled 20
 * rows per page. Pulling down, or the delayed refreshing state set by refreshData, reloads page 1,
 * while reaching the last row appends the next page. The loadMore flag set by those listeners
 * tells doTask which page to ask for and tells taskDone whether to replace or append rows.
 * taskRunning, set in doTask and cleared in taskDone, is checked by both listeners so a second
 * request is not started while one is in flight. Tapping a row opens TrackingT in detail mode with
 * that row's JSON.
 */
package com.sp.here.t.hz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sp.here.http.HttpResult;
import com.android.util.AppUtil;
import com.android.util.DateUtil;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.android.widgets.pullrefresh.PullToRefreshBase;
import com.android.widgets.pullrefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sp.here.R;
import com.sp.here.core.AppService;
import com.sp.here.core.HttpService;
import com.sp.here.t.BaseT;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 历史订单
 */
public class MySnatchOrderLT extends BaseT {

	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Inner list of the pull-to-refresh widget; the adapter is attached here, not to the wrapper.
	 */
	private ListView mListView;
	private int page;
	/**
	 * True while the rows held fill whole 20-row blocks, so scrolling to the end may fetch another
	 * page.
	 */
	private boolean haveMore;
	/**
	 * Set by whichever listener started the current request: true appends the next page, false
	 * reloads from page 1.
	 */
	private boolean loadMore;
	private SnatchOrderAdapter mAdapter;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "历史订单");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signle_pull_to_refresh_listview);
		initNaviHeadView();

		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// When a request is already running or the network is down, the pull is
						// closed at once so the header does not stay in its refreshing state.
						if (!taskRunning && isNetOk()) {
							loadMore = false;
							executeWeb(0, null);
						} else {
							mPullToRefreshListView.onRefreshComplete();
						}
					}

				});
		mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				if (!taskRunning && haveMore && isNetOk()) {
					loadMore = true;
					executeWeb(0, null);
				}
			}
		});

		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setDivider(null);
		mAdapter = new SnatchOrderAdapter(INSTANCE);
		mListView.setAdapter(mAdapter);
		// No direct load call is made here; the first load comes from refreshData, which puts the
		// list into its refreshing state 200 ms after posting.
		refreshData();
	}

	private void refreshData() {
		mPullToRefreshListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshListView.setRefreshing(true);
			}
		}, 200L);
	}

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		taskRunning = true;
		page = 1;
		if (loadMore) {
			// The next page follows the rows already held: with 40 rows the request asks for page
			// 40 / 20 + 1 = 3.
			page = (mAdapter.getCount() / 20) + 1;
		}
		return HttpService.selectTaskHistory(page);
	}

	@Override
	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);
		taskRunning = false;
		// The refresh header is closed on every outcome, including a null result.
		mPullToRefreshListView.onRefreshComplete();
		if (result == null) {
			toast(DEFAULT_HTTP_ERROR);
		} else if (result.isSuccess()) {
			JSONArray datas = AppUtil.toJsonObject((String) result.payload).optJSONArray(
                    "TransactionTask");
			// Appending adds the new rows to the adapter's own array and then redraws; a reload
			// swaps in the new array instead.
			if (loadMore) {
				JSONArray cur = mAdapter.getDatas();
				for (int i = 0; i < datas.length(); i++) {
					cur.put(datas.optJSONObject(i));
				}
				mAdapter.notifyDataSetChanged();
			} else {
				mAdapter.fillNewData(datas);
			}

			int count = mAdapter.getCount();
			// More pages are assumed only when the row count is a multiple of 20 and, when
			// appending, the last page was not empty: a first page of 20 gives true, one of 15
			// gives false, and an empty append onto 40 rows gives false.
			haveMore = count % 20 == 0 && (!loadMore || datas.length() > 0);
			showListContent(mPullToRefreshListView, count <= 0 ? false : true);
		} else {
			toast(result.returnMsg);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only result code 200 for request code 300 reloads, and the reload starts again from page
		// 1.
		if (resultCode == 200 && requestCode == 300) {
			refreshData();
		}
	}

	private class SnatchOrderAdapter extends JsonArrayAdapter {

		public SnatchOrderAdapter(Activity context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled row view is reused as is; ViewHolder.get then looks up each child
				// within that row.
				convertView = mInflater.inflate(R.layout.my_snatch_order_cell, null);
			}
			TextView startAddressTxt = ViewHolder.get(convertView, R.id.order_start_address_txt);
			TextView endAddressTxt = ViewHolder.get(convertView, R.id.order_end_address_txt);
			TextView timeTxt = ViewHolder.get(convertView, R.id.order_time_txt);
			TextView statusTxt = ViewHolder.get(convertView, R.id.order_status_txt);
			TextView goodNameTxt = ViewHolder.get(convertView, R.id.order_goods_name_txt);

			// Final so the click listener, which is replaced on every bind, opens the row
			// currently shown in this view.
			final JSONObject each = (JSONObject) getItem(position);
			startAddressTxt.setText(formatShowAddress(each, "SProvince", "SCity", "SCaton"));
			endAddressTxt.setText(formatShowAddress(each, "DProvince", "DCity", "DCaton"));
			goodNameTxt.setText(each.optString("GoodsName"));
            // status
            String statusKey = each.optString("TaskStatus");
            statusTxt.setText(AppService.getTaskStatusByKey(statusKey));
			// Every T in CreateTime, such as the one between date and time, is replaced by a space
			// before parsing.
			timeTxt.setText(DateUtil.parseCustomDate(each.optString("CreateTime").replaceAll("T",
					" ")));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, Object> args = new HashMap<>();
					args.put("detailMode", true);
					args.put("data", each);
					open(TrackingT.class, args);
				}
			});
			return convertView;
		}

	}

}
