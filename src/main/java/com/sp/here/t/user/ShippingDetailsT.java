/*
 * Shows one settlement record: waybill number, date, amounts, unit price, remark and quantity,
 * plus a list of payments when the record has them. onCreate takes the JSON from the TaskOrderLT
 * intent extra when it is non-blank and otherwise from BalanceData, then stores it in data.
 * initShow reads every field from that object and returns early when it is null, leaving the views
 * as the layout defines them. The PayStatus value decides which layout is hidden, which quantity
 * field signInTotal shows, and whether the Bills array feeds the payment list adapter.
 */
package com.sp.here.t.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.util.AppUtil;
import com.android.util.DateUtil;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.R;
import com.sp.here.t.BaseT;
import com.sp.here.util.Utility;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class ShippingDetailsT extends BaseT {
	private final String TAG = "结算明细页面";

	@ViewInject(R.id.shipping_details_listview)
	private ListView shippingListView;

	@ViewInject(R.id.shipping_details_sv)
	private ScrollView sv;

	private ShippingAdapter shippingAdapter;

	// 存储数据
	private JSONObject data;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shipping_datails_list);
		sv.smoothScrollTo(0, 0);
		if(StringUtils.isNotBlank(getIntentString("TaskOrderLT"))) {
			data = AppUtil.toJsonObject(getIntentString("TaskOrderLT"));
		}else{
			data = AppUtil.toJsonObject(getIntentString("BalanceData"));
		}
		initShow();
	}

	private void initShow() {
		if (data == null) {
			return;
		}
		// Status "待对账" passes true to hideViewId for the orders layout and shows PreNum. "待付款"
		// does the same for the payment layout and shows RealNum. Any other status, including a
		// missing one that optString reads as "", fills the payment list from Bills and shows
		// RealNum.
		if("待对账".equals(data.optString("PayStatus"))){
			hideViewId(R.id.shipping_details_orders_layout,true);
			addTextViewByIdAndStr(R.id.shipping_details_orders_balance_state_txt, data.optString("PayStatus"));
			signInTotal("PreNum");
		}else if("待付款".equals(data.optString("PayStatus"))){
			hideViewId(R.id.payment_layout,true);
			addTextViewByIdAndStr(R.id.shipping_details_orders_balance_state_txt, data.optString("PayStatus"));
			signInTotal("RealNum");
		}else{
			// The adapter is created only in this branch, so for the two pending statuses the list
			// view has no adapter when its height is set below.
			shippingAdapter = new ShippingAdapter(this);
			shippingListView.setAdapter(shippingAdapter);
			shippingAdapter.fillNewData(data.optJSONArray("Bills"));
			addTextViewByIdAndStr(R.id.shipping_details_orders_balance_state_txt, data.optString("PayStatus"));
			signInTotal("RealNum");
		}

		addTextViewByIdAndStr(R.id.shipping_details_waybill_number_txt, data.optString("LogisticID"));
		addTextViewByIdAndStr(R.id.shipping_details_waybill_date_txt, DateUtil.formatShowDate3(data.optString("CreateTime")).replace("-","."));

		addTextViewByIdAndStr(R.id.shipping_details_orders_settlement_amount_txt, String.format("%s元", data.optString("TotalLogisticMoney")));
		// Unit price reads as cost, 元, a slash, then the unit: RealCost "3.5" with Unit "吨" gives
		// "3.5元/吨".
		addTextViewByIdAndStr(R.id.shipping_details_orders_price_txt, String.format("%s元/%s", data.optString("RealCost"),data.optString("Unit")));
		addTextViewByIdAndStr(R.id.shipping_details_orders_other_cost_txt, String.format("%s元", data.optString("OtherMoney")));

		// A missing or whitespace-only remark is shown as "无".
		if(StringUtils.isBlank(data.optString("BillCheckRemark"))){
			addTextViewByIdAndStr(R.id.shipping_details_orders_surcharges_txt, "无");
		}else {
			addTextViewByIdAndStr(R.id.shipping_details_orders_surcharges_txt, data.optString("BillCheckRemark"));
		}
		// Called last, after any rows have been loaded into the adapter.
		Utility.setListViewHeightBasedOnChildren(shippingListView);
	}

	/**
	 * Shows the quantity with its unit and drops a zero fraction: "12.00" becomes "12" via optInt,
	 * "12.50" is shown as it is. Spaces are removed first. Without a dot, indexOf gives -1 and the
	 * whole value is checked, so "12" counts as nonzero and is shown unchanged.
	 */
	private void signInTotal(String filed){
		// Removing spaces first makes " 12.00 " read as "12.00". A missing field gives "" and thus
		// "无". "0" has no dot, so the whole "0" is checked, counts as all zeros, and shows as
		// optInt's 0 followed by the unit.
		String d = data.optString(filed).replace(" ","");
		if(StringUtils.isBlank(d)){
			addTextViewByIdAndStr(R.id.shipping_details_orders_unit_txt, "无");
		}else {
			if(StringUtils.containsOnly(d.substring(d.indexOf(".")+1), "0")){
				addTextViewByIdAndStr(R.id.shipping_details_orders_unit_txt, String.format("%s%s", data.optInt(filed), data.optString("Unit")));
			}else{
				addTextViewByIdAndStr(R.id.shipping_details_orders_unit_txt, String.format("%s%s", data.optString(filed), data.optString("Unit")));
			}
		}
	}

	@Override
	@OnClick({ R.id.back_img})
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.back_img:
				this.goBack();
				break;
		}
	}

	private class ShippingAdapter extends JsonArrayAdapter {
		public ShippingAdapter(Activity activity) {
			super(activity);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is offered; otherwise the old row's
			// text views are overwritten with this item's values.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.shipping_datails_line, null);
			}
			JSONObject obj = (JSONObject) getItem(position);
			TextView shipping_details_orders_payment_time_txt = (TextView) ViewHolder.get(convertView, R.id.shipping_details_orders_payment_time_txt);
			TextView shipping_details_orders_payment_money_txt = (TextView) ViewHolder.get(convertView, R.id.shipping_details_orders_payment_money_txt);
			TextView shipping_details_orders_payment_way_txt = (TextView) ViewHolder.get(convertView, R.id.shipping_details_orders_payment_way_txt);
			TextView shipping_details_orders_payment_account_txt = (TextView) ViewHolder.get(convertView, R.id.shipping_details_orders_payment_account_txt);

			shipping_details_orders_payment_time_txt.setText(DateUtil.formatShowDate4(obj.optString("PayTime")).replace("-","."));
			// The pattern always prints two decimals and at least one integer digit: PayMoney 5
			// shows "5.00元" and 1234.5 shows "1234.50元".
			shipping_details_orders_payment_money_txt.setText(new DecimalFormat("######0.00").format(obj.optDouble("PayMoney")) +"元");
			shipping_details_orders_payment_way_txt.setText(obj.optString("PayMethod"));
			shipping_details_orders_payment_account_txt.setText(obj.optString("BankAccount"));
			return convertView;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
}
