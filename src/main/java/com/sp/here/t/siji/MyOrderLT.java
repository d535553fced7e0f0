/*
 * Shows the driver's grab-order history as a paged list of 20 rows per page. A pull-to-refresh
 * loads page 1 and replaces the list. Reaching the last item appends the next page while haveMore
 * is true. taskRunning is set in doTask and cleared in taskDone so that two loads never overlap.
 * loadMore tells both methods whether this is a replace or an append. Each row shows the order's
 * route, cargo, fee and status, with a button that calls the shipper.
 */
package com.sp.here.t.siji;

import android.app.Activity;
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
import com.android.widgets.MyButton;
import com.android.widgets.pullrefresh.PullToRefreshBase;
import com.android.widgets.pullrefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.t.BaseT;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrderLT extends BaseT {

	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;

	private OrderAdapter mAdapter;

	/**
	 * Set by the listener that started the load: false for a refresh and true for a next-page
	 * load. doTask and taskDone both read it.
	 */
	private boolean loadMore;
	private int page;
	/**
	 * True only while the last response suggests more pages exist. It stops the last-item listener
	 * from asking for pages past the end.
	 */
	private boolean haveMore;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "抢单历史");
	}

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.signle_pull_to_refresh_listview);
		initNaviHeadView();

		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Also skipped while a load is running, so a refresh can't replace the list while
				// a page append is still in flight.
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

		mAdapter = new OrderAdapter(INSTANCE);
		mListView.setAdapter(mAdapter);

		mPullToRefreshListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshListView.setRefreshing(true);
			}
		}, 200);
	}

	@Override
	public void goBack() {
		// When this screen was opened from the splash with "fromSplash" set, going back opens the
		// index screen instead of returning to the previous one.
		if (getIntentBoolean("fromSplash")) {
			openIndex();
		} else {
			super.goBack();
		}
	}

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		taskRunning = true;
		page = 1;
		if (loadMore) {
			// The next page is derived from the rows already loaded. For example, 40 rows gives 40
			// / 20 + 1 = page 3, and 0 rows gives page 1.
			page = (mAdapter.getCount() / 20) + 1;
		}
		return HttpService.getSnatchHistory(page);
	}

	@Override
	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);

		taskRunning = false;

		mPullToRefreshListView.onRefreshComplete();

		if (result == null) {
			toast(BaseT.DEFAULT_HTTP_ERROR);
		} else {
			if (result.isSuccess()) {
				JSONArray datas = AppUtil.toJsonObject((String) result.payload).optJSONArray("Records");
				if (loadMore) {
					JSONArray existDatas = mAdapter.getDatas();
					// Appends in place to the adapter's own array, so notifyDataSetChanged is
					// enough to show the new rows.
					for (int i = 0; i < datas.length(); i++) {
						existDatas.put(datas.optJSONObject(i));
					}
					mAdapter.notifyDataSetChanged();
				} else {
					mAdapter.fillNewData(datas);
				}
				int count = mAdapter.getCount();
				// More pages are assumed only when the total is a whole multiple of 20 and an
				// append actually added rows. For example, a first load of 20 rows sets it true. A
				// later append of 0 rows leaves 20 % 20 == 0 but sets it false. A total of 35 rows
				// sets it false.
				haveMore = count % 20 == 0 && (!loadMore || datas.length() > 0);

				showListContent(mPullToRefreshListView, count > 0);
			} else {
				toast(result.returnMsg);
			}
		}
	}

	private class OrderAdapter extends JsonArrayAdapter implements View.OnClickListener {

		/**
		 * Labels indexed by the "IsOwned" value of each record (0, 1 or 2).
		 */
		private final String[] status = { "已抢单", "已成交", "成交失败" };

		public OrderAdapter(Activity context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.cargo_list_cell, null);
			}

			final TextView startAddressTxt = (TextView) ViewHolder.get(convertView, R.id.cargo_start_address_txt);
			final TextView endAddressTxt = (TextView) ViewHolder.get(convertView, R.id.cargo_end_address_txt);
			final TextView timeTxt = (TextView) ViewHolder.get(convertView, R.id.cargo_time_txt);
			final TextView cargoNameTxt = (TextView) ViewHolder.get(convertView, R.id.cargo_type_txt);
			final TextView cargoWeightTxt = (TextView) ViewHolder.get(convertView, R.id.cargo_weight_txt);
			final TextView arrvieTimeTxt = (TextView) ViewHolder.get(convertView, R.id.cargo_hope_arrvie_time_txt);
			final TextView feeTxt = (TextView) ViewHolder.get(convertView, R.id.cargo_fee_txt);
			final TextView statusTxt = (TextView) ViewHolder.get(convertView, R.id.cargo_status_txt);

			final MyButton telBtn = (MyButton) ViewHolder.get(convertView, R.id.cargo_contact_shipper_btn);
			final MyButton qiangBtn = (MyButton) ViewHolder.get(convertView, R.id.cargo_qiang_btn);

			JSONObject eachData = (JSONObject) getItem(position);

			statusTxt.setVisibility(View.VISIBLE);
			int isOwned = eachData.optInt("IsOwned");
			// An IsOwned of 3 or more shows an empty status instead of indexing past the array.
			statusTxt.setText(status.length > isOwned ? status[isOwned] : "");

			// Route, cargo and contact fields live in the nested "Tasks" object. Only the status
			// comes from the outer record.
			final JSONObject each = eachData.optJSONObject("Tasks");

			startAddressTxt.setText(formatShowAddress(each, "SProvince", "SCity", "SCaton"));
			endAddressTxt.setText(formatShowAddress(each, "DProvince", "DCity", "DCaton"));
			cargoWeightTxt.setText(String.format("%s吨", each.optString("Ton")));
			cargoNameTxt.setText(each.optString("GoodsName"));
			// Replaces the "T" separator in the timestamp with a space before parsing.
			timeTxt.setText(DateUtil.parseCustomDate(each.optString("UpdateTime").replaceAll("T", " ")));
			feeTxt.setText(String.format("￥%s", each.optString("PreCost")));
			arrvieTimeTxt.setText(String.format("期望到达时间:%s",
					DateUtil.formatShowDate(each.optString("PreArrTime"))));

			telBtn.setTag(each.optString("CustomerConTel"));
			// History rows reuse the cargo cell layout, so its grab button is hidden here.
			qiangBtn.setVisibility(View.GONE);

			telBtn.setOnClickListener(this);

			return convertView;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.cargo_contact_shipper_btn) {
				// The tag holds the shipper's phone number set in getView. A blank number does
				// nothing.
				String telphone = (String) v.getTag();
				if (StringUtils.isNotBlank(telphone)) {
					tel(telphone);
				}
			}
		}
	}
}
