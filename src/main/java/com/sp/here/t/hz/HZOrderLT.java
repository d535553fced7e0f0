/*
 * Shows the shipper's orders in three tabs (publishing, dealt, signed), each cached in its own
 * TabMode so that going back to a loaded tab reuses its JSONArray without a new query. tabIndex is
 * shared by the adapter, which picks the row layout and buttons from it, and by doTask and
 * taskDone, where flags 0 to 2 are the list queries for the tab of the same index, 3 confirms
 * signing and 4 cancels a task. Row buttons put their JSON row into selectedData before they start
 * a request or open a sub-screen. taskDone and onActivityResult then rewrite currentTab.datas and
 * refill the adapter.
 */
package com.sp.here.t.hz;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.R;
import com.sp.here.core.AppService;
import com.sp.here.core.HttpService;
import com.sp.here.mode.TabMode;
import com.sp.here.t.BaseT;
import com.sp.here.t.sub.RateT;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 货主的订单列表
 *
 */
public class HZOrderLT extends BaseT {

	/**
	 * Binds each JSONObject row to the layout of the current tab and sends its buttons to onClick,
	 * passing the row through the view tag.
	 */
	private class OrderAdapter extends JsonArrayAdapter implements View.OnClickListener {

		public OrderAdapter(Activity context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A view is inflated only when none is recycled. tabChange sets a new adapter on every
			// switch, and setAdapter clears ListView's recycled views, so reused views come from
			// the current tab's layout.
			if (convertView == null) {
				if (tabIndex == 0) {// 发布中
					convertView = mInflater.inflate(R.layout.order_list_new_cell, null);
				} else if (1 == tabIndex) {// 已交易
					convertView = mInflater.inflate(R.layout.order_list_dealed_cell, null);
				} else {// 已签收
					convertView = mInflater.inflate(R.layout.order_list_signed_cell, null);
				}
			}

			TextView startAddressTxt = ViewHolder.get(convertView, R.id.order_start_address_txt);
			TextView endAddressTxt = ViewHolder.get(convertView, R.id.order_end_address_txt);
			TextView timeTxt = ViewHolder.get(convertView, R.id.order_time_txt);
			TextView goodNameTxt = ViewHolder.get(convertView, R.id.order_good_type_txt);
			TextView statusTxt = ViewHolder.get(convertView, R.id.order_status_txt);

			final JSONObject each = (JSONObject) getItem(position);


			// 设置实际地址的显示
			startAddressTxt.setText(formatShowAddress(each, "SProvince", "SCity", "SCaton"));
			endAddressTxt.setText(formatShowAddress(each, "DProvince", "DCity", "DCaton"));
			goodNameTxt.setText(each.optString("GoodsName"));
			// The T between the date and time parts of CreateTime becomes a space before DateUtil
			// parses it.
			timeTxt.setText(DateUtil.parseCustomDate(each.optString("CreateTime").replaceAll("T", " ")));

			String statusKey = each.optString("TaskStatus");
			// TaskStatus is a key that AppService maps to the text shown.
			String statusstr = AppService.getTaskStatusByKey(statusKey);
			statusTxt.setText(statusstr);

			if (tabIndex == 0) {// 发布中
				MyButton cancelBtn = ViewHolder.get(convertView, R.id.order_cancel_btn);
				MyButton button = ViewHolder.get(convertView, R.id.order_republish_btn);
				MyButton snatchBtn = ViewHolder.get(convertView, R.id.order_snatch_btn);

				FrameLayout snatchCountLayout = ViewHolder.get(convertView, R.id.order_snatch_count_layout);
				TextView snatchCountTxt = ViewHolder.get(convertView, R.id.order_snatch_count_txt);

				int count = each.optInt("TaskSnatchCount");
				// Larger counts get a smaller font so the badge fits: above 100 uses font6, 11 to
				// 100 uses font8, and anything else uses font10. For example, 42 snatches gives
				// font8.
				snatchCountTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(
						count > 100 ? R.dimen.font6_txt_size : count > 10 ? R.dimen.font8_txt_size : R.dimen.font10_txt_size));
				snatchCountTxt.setText(String.format("%d", count));

				// INVISIBLE rather than GONE hides the badge at zero or below while keeping its
				// space in the layout.
				snatchCountLayout.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);

				// Each button carries its row in the tag, so onClick can tell which order was
				// tapped.
				cancelBtn.setTag(each);
				cancelBtn.setOnClickListener(this);

				snatchBtn.setTag(each);
				snatchBtn.setOnClickListener(this);

			} else if (1 == tabIndex) {// 已交易
				MyButton trackingBtn = ViewHolder.get(convertView, R.id.order_tracking_btn);

				trackingBtn.setTag(each);
				trackingBtn.setOnClickListener(this);

			} else {// 已签收
				TextView feeTxt = ViewHolder.get(convertView, R.id.order_fee_txt);

				MyButton signConfrimBtn = ViewHolder.get(convertView, R.id.order_sign_confrim_btn);
				MyButton payBtn = ViewHolder.get(convertView, R.id.order_pay_btn);
				MyButton rateBtn = ViewHolder.get(convertView, R.id.order_rate_btn);

				feeTxt.setText(String.format("运费:%s", each.optString("PreCost")));

				boolean isSignConfirmed = each.optBoolean("IsSignConfirmed");
				boolean isPayed = each.optBoolean("IsPayed");
				int commenteStatus = each.optInt("CommenteStatus");

				// The sign button stays until IsSignConfirmed and the pay button until IsPayed.
				// The rate button shows only while CommenteStatus is 1.
				signConfrimBtn.setVisibility(isSignConfirmed ? View.GONE : View.VISIBLE);
				payBtn.setVisibility(isPayed ? View.GONE : View.VISIBLE);
				rateBtn.setVisibility(commenteStatus == 1 ? View.VISIBLE : View.GONE);

				signConfrimBtn.setTag(each);
				signConfrimBtn.setOnClickListener(this);

				payBtn.setTag(each);
				payBtn.setOnClickListener(this);

				rateBtn.setTag(each);
				rateBtn.setOnClickListener(this);
			}

			// A new listener on each bind captures this row. It opens TrackingT in detail mode
			// with the row serialized to a string.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Map<String, Object> args = new HashMap<String, Object>();
					args.put("detailMode", true);
					args.put("data", each.toString());

					open(TrackingT.class, args);
				}
			});

			return convertView;
		}

		@Override
		public void onClick(View v) {
			// Kept in the activity field because the cancel query in doTask and the row removal in
			// taskDone read it after this click has returned.
			selectedData = (JSONObject) v.getTag();

			switch (v.getId()) {
			case R.id.order_tracking_btn:// 跟踪
				open(TrackingT.class, "data", selectedData);
				break;

			case R.id.order_cancel_btn:// 撤销
				// Flag 4 runs the cancel query in doTask, and taskDone then drops the row from the
				// cached list.
				executeWeb(4, DEFAULT_TASK_TEXT, selectedData.optString("TaskID"));
				break;

			case R.id.order_snatch_btn:// 抢单
				// Request codes 302, 303 and 301 come back through onActivityResult, which reloads
				// the list or updates the rating status.
				open(SnatchOrderLT.class, 302, "data", selectedData);
				break;

			case R.id.order_sign_confrim_btn:// 签收
				open(HZOrderSignT.class, 303, "data", selectedData);
				break;

			case R.id.order_rate_btn:// 评价
				open(RateT.class, 301, "data", selectedData);
				break;
			}
		}

	}

	@ViewInject(R.id.task_tab0_txt)
	private TextView tab0Txt;

	@ViewInject(R.id.task_tab1_txt)
	private TextView tab1Txt;

	@ViewInject(R.id.task_tab2_txt)
	private TextView tab2Txt;

	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * The inner ListView of the pull-to-refresh widget, set in onCreate and given a new adapter by
	 * tabChange.
	 */
	private ListView mListView;

	private OrderAdapter mAdapter;

	/**
	 * One cache per tab. datas stays null until that tab's query succeeds, which tabChange uses to
	 * decide whether to load.
	 */
	private TabMode tab0;
	private TabMode tab1;
	private TabMode tab2;

	/**
	 * currentTab always points to the TabMode of tabIndex once tabChange has run.
	 */
	private TabMode currentTab;
	private int tabIndex;

	private JSONObject selectedData;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "订单管理");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.task_list);
		initNaviHeadView();

		tab0 = new TabMode();
		tab1 = new TabMode();
		tab2 = new TabMode();

		tab0Txt.setText("发布中");
		tab1Txt.setText("已成交");
		tab2Txt.setText("已签收");

		tabIndex = getIntentInt("defaultTab");

		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Without network, the spinner is closed at once so it does not stay stuck in the
				// refreshing state.
				if (isNetOk()) {
					executeWeb(tabIndex, null);
				} else {
					mPullToRefreshListView.onRefreshComplete();
				}
			}
		});

		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setDivider(null);

		// Runs only after mListView is set, because tabChange installs the adapter on it.
		tabChange();
	}

	@Override
	public void goBack() {
		// 从闪屏进入这个页面，需要返回到页面的首页
		if (getIntentBoolean("fromSplash")) {
			openIndex();
		} else
			super.goBack();
	}

	@Override
	@OnClick({ R.id.task_tab0_layout, R.id.task_tab1_layout, R.id.task_tab2_layout })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.task_tab0_layout:
			// A tap on the tab already shown does nothing, so its list is not rebuilt.
			if (tabIndex != 0) {
				tabIndex = 0;
				tabChange();
			}
			break;

		case R.id.task_tab1_layout:
			if (tabIndex != 1) {
				tabIndex = 1;
				tabChange();
			}
			break;

		case R.id.task_tab2_layout:
			if (tabIndex != 2) {
				tabIndex = 2;
				tabChange();
			}
			break;
		}
	}

	private void tabChange() {
		ColorStateList blue = AppUtil.getColorStateList(R.color.app_blue);
		ColorStateList dark = AppUtil.getColorStateList(R.color.dark_gray);

		// Every tab is reset to gray with its underline hidden, and the switch below then
		// highlights only the selected one.
		tab0Txt.setTextColor(dark);
		tab1Txt.setTextColor(dark);
		tab2Txt.setTextColor(dark);

		hideViewId(R.id.task_tab0_line, false);
		hideViewId(R.id.task_tab1_line, false);
		hideViewId(R.id.task_tab2_line, false);

		mAdapter = new OrderAdapter(INSTANCE);
		mListView.setAdapter(mAdapter);

		switch (tabIndex) {
		case 0:
			currentTab = tab0;

			tab0Txt.setTextColor(blue);
			showViewById(R.id.task_tab0_line);
			break;

		case 1:
			currentTab = tab1;
			tab1Txt.setTextColor(blue);
			showViewById(R.id.task_tab1_line);
			break;

		case 2:
			currentTab = tab2;

			tab2Txt.setTextColor(blue);
			showViewById(R.id.task_tab2_line);
			break;
		}

		// Ends a refresh left over from the previous tab. taskDone only stops the spinner for a
		// result whose flag equals the new tabIndex.
		if (mPullToRefreshListView.isRefreshing()) {
			mPullToRefreshListView.onRefreshComplete();
		}

		// A loaded tab is filled from its cache. A tab never loaded is set refreshing after a 300
		// ms delay instead.
		if (currentTab.datas != null) {
			mAdapter.fillNewData(currentTab.datas);
			showListContent(mPullToRefreshListView, mAdapter.getCount() > 0);
		} else {
			mPullToRefreshListView.postDelayed(new Runnable() {

				@Override
				public void run() {
					mPullToRefreshListView.setRefreshing(true);
				}
			}, 300);
		}
	}

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		// Maps flags to queries: 0 unfinished, 1 transacted, 2 signed, 3 sign confirm for
		// selectedData and 4 cancel for selectedData. Any other flag goes to the base class.
		return flag == 0 ? HttpService.selectUnDealedTask() : 1 == flag ? HttpService.selectTransactionTask() : 2 == flag ? HttpService.selectSignTask() : 3 == flag ? HttpService.taskSignConfirm(selectedData.optString("TaskID")) : 4 == flag ? HttpService.changeTaskStatus(
				selectedData.optString("TaskID"), "Cancel") : (super.doTask(flag, params));
	}

	@Override
	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);

		// Only the visible tab's query closes the spinner. A late result from a tab already left
		// does not close it.
		if (flag == tabIndex) {
			mPullToRefreshListView.onRefreshComplete();
		}

		if (result == null) {
			toast(DEFAULT_HTTP_ERROR);
		} else if (result.isSuccess()) {
			if (3 == flag) {// 签收
				// After signing, this calls the base doTask(int) with the current tab index, whose
				// flag maps to that tab's list query above.
				doTask(tabIndex);
			} else if (4 == flag) { // 取消任务
				// The cached array is rebuilt without the cancelled TaskID. For example, rows A, B
				// and C with B selected leave A and C.
				JSONArray freshDatas = new JSONArray();

				for (int i = 0; i < currentTab.datas.length(); i++) {
					JSONObject each = currentTab.datas.optJSONObject(i);
					// 撤销成功后
					if (!selectedData.optString("TaskID").equals(each.optString("TaskID"))) {
						freshDatas.put(each);
					}
				}

				currentTab.datas = freshDatas;
				// Only publishing rows have a cancel button, so the result is stored back as the
				// tab0 cache.
				tab0 = currentTab;
				mAdapter.fillNewData(currentTab.datas);
				showListContent(mPullToRefreshListView, mAdapter.getCount() > 0);

			} else if (tabIndex == flag) {
				JSONObject payload = AppUtil.toJsonObject((String) result.payload);
				// All three list queries read their rows from the TransactionTask array of the
				// payload.
				currentTab.datas = payload.optJSONArray("TransactionTask");
				mAdapter.fillNewData(currentTab.datas);
				showListContent(mPullToRefreshListView, mAdapter.getCount() > 0);

				// Keeps the per-tab field pointing to the cache that was just updated.
				switch (tabIndex) {
				case 0:
					tab0 = currentTab;
					break;
				case 1:
					tab1 = currentTab;
					break;
				case 2:
					tab2 = currentTab;
					break;
				}
			}
		} else {
			toast(result.returnMsg);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only a result code of 200 from the sub-screens counts as success. Anything else leaves
		// the list as it is.
		if (resultCode == 200) {

			if (requestCode == 301 && intent != null) {
				// 更新评价状态
				String taskId = intent.getStringExtra("taskId");

				if (StringUtils.isNotBlank(taskId)) {

					// Setting CommenteStatus to 2 hides the rate button, which shows only at 1, on
					// the next bind. The rate button exists only in the signed tab, hence tab2.
					for (int i = 0; i < currentTab.datas.length(); i++) {
						JSONObject each = currentTab.datas.optJSONObject(i);
						if (taskId.equals(each.optString("TaskID"))) {
							addKeyValue2JsonObject(each, "CommenteStatus", 2);
						}
					}

					tab2 = currentTab;
					mAdapter.fillNewData(currentTab.datas);
				}
			} else if (requestCode == 302 || requestCode == 303) {
				// The snatch screen or the sign screen finished with 200, so the current tab is
				// queried again.
				doTask(tabIndex);
			}
		}
	}

}
