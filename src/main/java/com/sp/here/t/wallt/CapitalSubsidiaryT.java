/*
 * Shows the user's fund transactions as a paged list with pull-to-refresh and load-more. The
 * refresh listener sets loadMore and starts task 0, which doTask turns into a tranDetails request
 * whose page number comes from the adapter's current row count. taskDone pulls the "TranDetails"
 * array out of the payload and hands it to taskDoneData, which either replaces or appends the rows
 * and then recomputes haveMore. The code assumes ten rows per page, both when it works out the
 * page number and when it decides whether more data exists.
 */
package com.sp.here.t.wallt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.http.HttpResult;
import com.sp.here.t.BaseT;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @类概要: 资金明细列表
 */
public class CapitalSubsidiaryT extends BaseT {

	/**
	 * Page name reported to MobclickAgent in onResume and onPause.
	 */
	private final String TAG = "资金明细页面";
	@ViewInject(R.id.capital_subsidiary_list_listview)
	private ListView mListView;
	@ViewInject(R.id.capital_subsidiary_list_refresh)
	private TwinklingRefreshLayout refreshLayout;
	private CapitalSubsidiaryAdapter capitalSubsidiaryAdapter;
	/**
	 * Set by the refresh listener before each request. doTask reads it to pick the page, and
	 * taskDoneData reads it to choose between replacing and appending rows.
	 */
	private boolean loadMore;
	/**
	 * Starts false, so load-more is refused until a response has been processed by taskDoneData.
	 */
	private boolean haveMore;
	/**
	 * One-based page number sent to tranDetails; it is reset to 1 on every request unless loadMore
	 * is set.
	 */
	private int page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capital_subsidiary_list);

		ProgressLayout headerView = new ProgressLayout(this);
		LoadingView footerView = new LoadingView(this);

		refreshLayout.setHeaderView(headerView);
		refreshLayout.setBottomView(footerView);
		refreshLayout.setEnableOverScroll(false);
		refreshLayout.setFloatRefresh(true);

		refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

			@Override
			public void onRefresh(TwinklingRefreshLayout refreshView) {
				// With no network the spinner is finished at once so it does not stay visible, and
				// a toast is shown instead of a request.
				if (AndroidUtil.netOk(CapitalSubsidiaryT.this)) {
					// Clearing loadMore makes doTask request page 1 and makes taskDoneData replace
					// the list rather than append to it.
					loadMore = false;
					CapitalSubsidiaryT.this.executeWeb(0, null);
				} else {
					refreshView.finishRefreshing();
					ToastUtil.centerToast(CapitalSubsidiaryT.this, AppT.NET_WORK_UNABLE);
				}
			}

			@Override
			public void onLoadMore(final TwinklingRefreshLayout refreshView) {
				// Loading more needs both a previous response that left haveMore true and a
				// working network; otherwise the footer is closed straight away.
				if (haveMore && AndroidUtil.netOk(CapitalSubsidiaryT.this)) {
					loadMore = true;
					CapitalSubsidiaryT.this.executeWeb(0, null);
				} else {
					refreshView.finishLoadmore();
					if (!AndroidUtil.netOk(CapitalSubsidiaryT.this)) {
						ToastUtil.centerToast(CapitalSubsidiaryT.this, AppT.NET_WORK_UNABLE);
					} else {
						if (!haveMore) {
							ToastUtil.centerToast(CapitalSubsidiaryT.this, "没有更多的数据了");
							// Load-more stays disabled until taskDoneData sees haveMore false at
							// its next response and switches it back on.
							refreshView.setEnableLoadmore(false);
						}
					}
				}
			}
		});

		capitalSubsidiaryAdapter = new CapitalSubsidiaryAdapter(INSTANCE);
		mListView.setAdapter(capitalSubsidiaryAdapter);

		doTask();

	}

	@OnClick({ R.id.back_img })
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_img:
			goBack();
			break;

		default:
			break;
		}
	}

	@Override
	public HttpResult doTask(int taskId, Object... ps) throws Exception {
		switch (taskId) {
		case 0:
			// 获取资金明细列表
			page = 1;
			// Integer division maps the row count to the next page: 20 rows give page 3, and 25
			// rows also give 25 / 10 + 1 = 3.
			if (loadMore) {
				page = capitalSubsidiaryAdapter.getCount() / 10 + 1;
			}
			return HttpService.tranDetails("", page);

		}
		return super.doTask(taskId, ps);
	}

	@Override
	public void taskDone(int taskId, HttpResult result) {
		super.taskDone(taskId, result);
		// A null result means the request itself failed, so both the refresh and load-more
		// indicators are stopped before the generic error toast.
		if (null == result) {
			if (null != refreshLayout) {
				refreshLayout.finishRefreshing();
				refreshLayout.finishLoadmore();
			}
			toast(DEFAULT_HTTP_ERROR);
			return;
		}
		if (result.isSuccess()) {
			switch (taskId) {
			case 0:
				// The payload is parsed as a JSON object, and its "TranDetails" field is parsed
				// again as the row array.
				JSONObject jsonData = AppUtil.toJsonObject(result.payload.toString());
				JSONArray tranDetails = AppUtil.toJsonArray(jsonData.optString("TranDetails"));
				taskDoneData(tranDetails);
				break;
			}
		} else {
			if (null != refreshLayout) {
				refreshLayout.finishRefreshing();
				refreshLayout.finishLoadmore();
			}
			toast(result.returnMsg);
		}

	}

	/**
	 * Merges one page of rows into the adapter, closes the matching indicator, and decides from
	 * the new total whether another page may exist.
	 */
	private void taskDoneData(JSONArray items) {
		if (!loadMore) {
			capitalSubsidiaryAdapter.fillNewData(items);
			refreshLayout.finishRefreshing();
		} else {
			// New rows are appended to the array returned by getDatas, and the adapter is then
			// notified so the list redraws.
			JSONArray used = capitalSubsidiaryAdapter.getDatas();
			for (int i = 0; i < items.length(); i++) {
				used.put(items.optJSONObject(i));
			}
			capitalSubsidiaryAdapter.notifyDataSetChanged();
			refreshLayout.finishLoadmore();
		}
		// haveMore still holds the previous response's value here, so a refresh after the list was
		// exhausted turns load-more back on.
		if (!haveMore) {
			refreshLayout.setEnableLoadmore(true);
		}
		int itemsLength = capitalSubsidiaryAdapter.getCount();
		// More data is assumed only when the total is a multiple of ten and a load-more page was
		// not empty. For example, 20 rows after a refresh give true, 23 rows give false, and an
		// empty page on top of 20 rows gives false.
		haveMore = itemsLength % 10 == 0 && (!loadMore || items.length() > 0);
		// Shows the list only when it has at least one row.
		showListContent(mListView, itemsLength > 0);
	}

	/**
	 * Draws each transaction as an outgoing row on the left or an incoming row on the right.
	 */
	private class CapitalSubsidiaryAdapter extends JsonArrayAdapter {

		public CapitalSubsidiaryAdapter(Activity context) {
			super(context);
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				convertView = mInflater.inflate(R.layout.capital_subsidiary_cell, null);
			}

			LinearLayout leftLayout = ViewHolder.get(convertView, R.id.capital_subsidiary_left_layout);
			LinearLayout rightLayout = ViewHolder.get(convertView, R.id.capital_subsidiary_right_layout);
			TextView capitalSubsidiaryType = ViewHolder.get(convertView, R.id.capital_subsidiary_type);
			View topLineView = ViewHolder.get(convertView, R.id.line_top_view);
			View bottomLineView = ViewHolder.get(convertView, R.id.line_bottom_view);
			JSONObject each = (JSONObject) getItem(position);

			// Only TranType "Out" is treated as spending. Any other value, including a missing
			// one, is shown as income.
			if (each.optString("TranType").equals("Out")) {
				capitalSubsidiaryType.setText("出");
				capitalSubsidiaryType.setBackgroundResource(R.drawable.capital_subsidiary_spending);
				leftLayout.setVisibility(View.VISIBLE);
				rightLayout.setVisibility(View.INVISIBLE);
				TextView tranTime = ViewHolder.get(convertView, R.id.capital_subsidiary_time_left_tv);
				TextView tranAmount = ViewHolder.get(convertView, R.id.capital_subsidiary_money_left_tv);
				TextView tranType = ViewHolder.get(convertView, R.id.capital_subsidiary_operation_left_tv);

				tranTime.setText(DateUtil.formatShowDate(each.optString("TranTime")));
				// The amount is read with optDouble and printed in its default form, so 12.5 shows
				// as "￥12.5".
				tranAmount.setText(String.format("￥%s", each.optDouble("TranAmount")));
				tranType.setText("提现");

			} else {
				capitalSubsidiaryType.setText("入");
				capitalSubsidiaryType.setBackgroundResource(R.drawable.capital_subsidiary_income);
				rightLayout.setVisibility(View.VISIBLE);
				leftLayout.setVisibility(View.INVISIBLE);
				TextView tranTime = ViewHolder.get(convertView, R.id.capital_subsidiary_time_right_tv);
				TextView tranAmount = ViewHolder.get(convertView, R.id.capital_subsidiary_money_right_tv);
				TextView tranType = ViewHolder.get(convertView, R.id.capital_subsidiary_operation_right_tv);

				tranTime.setText(DateUtil.formatShowDate(each.optString("TranTime")));
				tranAmount.setText(String.format("￥%s", each.optDouble("TranAmount")));
				tranType.setText("收入");
			}

			// Separator lines: a single row shows neither line, the first row shows only the
			// bottom line, middle rows show both, and the last row shows only the top line.
			if (position == 0 && getLength() == 1) {
				topLineView.setVisibility(View.INVISIBLE);
				bottomLineView.setVisibility(View.INVISIBLE);
			} else if (position == 0) {
				topLineView.setVisibility(View.INVISIBLE);
				bottomLineView.setVisibility(View.VISIBLE);
			} else if (position > 0 && position + 1 != getLength()) {
				topLineView.setVisibility(View.VISIBLE);
				bottomLineView.setVisibility(View.VISIBLE);
			} else if (position + 1 == getLength() && position != 0) {
				topLineView.setVisibility(View.VISIBLE);
				bottomLineView.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

}
