/*
 * Shows the wallet's money-flow history for a date range chosen by the user. A pull-to-refresh
 * list is set up on create and started after a short delay; each refresh runs executeWeb, whose
 * background doTask sends the two date texts to HttpService.queryWallet, and taskDone fills the in
 * and out totals and the list. Tapping a date field opens a picker, and pickDateIndex records
 * which field the picker's callback writes to.
 */
package com.sp.here.t.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sp.here.http.HttpResult;
import com.android.util.AppUtil;
import com.android.util.DateUtil;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.android.widgets.DatePicker;
import com.android.widgets.pullrefresh.PullToRefreshBase;
import com.android.widgets.pullrefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.t.BaseT;

import org.json.JSONArray;
import org.json.JSONObject;

/** 资金流水 */
public class ZijinInfoT extends BaseT implements DatePicker.DatePickerChangedListener {

	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullToRefreshListView;

	@ViewInject(R.id.root_view)
	private View rootView;
	@ViewInject(R.id.zijin_info_start_date_txt)
	private TextView startDateTxt;
	@ViewInject(R.id.zijin_info_end_date_txt)
	private TextView endDateTxt;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "资金流水");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.zijin_info);

		initNaviHeadView();

		// Both totals show "0" until a successful response replaces them.
		addTextViewByIdAndStr(R.id.zijin_info_out_total_txt, "0");
		addTextViewByIdAndStr(R.id.zijin_info_in_total_txt, "0");

		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Without a network the refresh is ended at once so the indicator does not
						// stay spinning.
						if (isNetOk())
							executeWeb(0, null);
						else
							mPullToRefreshListView.onRefreshComplete();
					}
				});

		ListView mListView = mPullToRefreshListView.getRefreshableView();
		mAdapter = new ZijinAdapter(INSTANCE);
		mListView.setAdapter(mAdapter);

		// 延时启动下拉刷新动画
		mPullToRefreshListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshListView.setRefreshing(true);
			}
		}, 200);

	}

	/**
	 * 0 means the start date and 1 the end date; pickDate sets it before showing the picker and
	 * datePickerChanged reads it, so it must be set before the callback arrives.
	 */
	private int pickDateIndex;

	@Override
	@OnClick({ R.id.zijin_info_start_date_txt, R.id.zijin_info_end_date_txt,
			R.id.zijin_info_search_btn })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.zijin_info_start_date_txt:
			pickDate(0);
			break;

		case R.id.zijin_info_end_date_txt:
			pickDate(1);
			break;

		case R.id.zijin_info_search_btn:
			doTask();// 查询
			break;
		}
	}

	private void pickDate(int pickDateIndex) {
		this.pickDateIndex = pickDateIndex;

		// The picker opens on the current text of the chosen field.
		DatePicker datePicker = new DatePicker(this, this, (pickDateIndex == 0 ? tvTxt(startDateTxt) : tvTxt(endDateTxt)), false) ;
		datePicker.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void datePickerChanged(String date) {
		// Any index other than 0 or 1 leaves both fields unchanged.
		if (this.pickDateIndex == 0) {
			startDateTxt.setText(date);
		} else {
			if (1 == this.pickDateIndex) {
				endDateTxt.setText(date);
			}
		}
	}

	@Override
	public HttpResult doTask(int taskFlag, Object... taskArgs) throws Exception {
		// The dates are read from the text views when the task runs, so whatever they show, even
		// empty text, is what is queried.
		return HttpService.queryWallet(tvTxt(startDateTxt), tvTxt(endDateTxt));
	}

	@Override
	public void taskDone(int taskFlag, final HttpResult result) {
		super.taskDone(taskFlag, result);

		// The refresh indicator is stopped first, whether the result is null, a success or a
		// failure.
		mPullToRefreshListView.onRefreshComplete();

		if (result == null)
			toast(DEFAULT_HTTP_ERROR);
		else if (result.isSuccess()) {
			// The payload is a JSON string; a missing OutAmount or InAmount becomes an empty
			// string through optString.
			JSONObject payload = AppUtil.toJsonObject((String) result.payload);
			addTextViewByIdAndStr(R.id.zijin_info_out_total_txt,
					payload.optString("OutAmount"));
			addTextViewByIdAndStr(R.id.zijin_info_in_total_txt,
					payload.optString("InAmount"));
			JSONArray datas = payload.optJSONArray("TranDetails");

			mAdapter.fillNewData(datas);
			// When the new data leaves the adapter empty, the list content is hidden instead of
			// shown.
			showListContent(mPullToRefreshListView, mAdapter.getCount() > 0);

		} else
			toast(result.returnMsg);
	}

	private ZijinAdapter mAdapter;

	private class ZijinAdapter extends JsonArrayAdapter {

		public ZijinAdapter(Activity context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.zijin_info_cell, null);

			TextView titleTxt = (TextView) ViewHolder.get(convertView,
					R.id.zijin_transition_title_txt);

			TextView amountTxt = (TextView) ViewHolder.get(convertView,
					R.id.zijin_transition_count_txt);

			TextView timeTxt = (TextView) ViewHolder.get(convertView,
					R.id.zijin_transition_time_txt);

			JSONObject each = (JSONObject) getItem(position);
			// 1为转入
			boolean in = each.optInt("TranDirection") == 1;

			titleTxt.setText(each.optString("Title"));

			amountTxt.setTextColor(AppUtil
					.getColorStateList(in ? R.color.green : R.color.red));
			// For example, TranAmount "25.00" with direction 1 shows "+25.00" in green, and with
			// direction 2 shows "-25.00" in red.
			amountTxt.setText(String.format("%s%s", in ? "+" : "-",
					each.optString("TranAmount")));

			timeTxt.setText(DateUtil.formatShowDate(each.optString("TranTime")));

			return convertView;
		}
	}

}
