/*
 * Shows a read-only order detail built from the JSON string passed in the "data" intent extra.
 * onCreate parses and logs it, then initOrderInfo maps each text view id to its display string and
 * sets them all in one addTextViewByIdAndStr call.
 */
package com.sp.here.t.hz;

import android.os.Bundle;
import android.view.View;

import com.android.util.ALog;
import com.android.util.AppUtil;
import com.android.util.DateUtil;
import com.sp.here.R;
import com.sp.here.t.BaseT;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单详情
 * @deprecated
 */
@Deprecated
public class OrderDT extends BaseT {

	private JSONObject data;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "订单详情");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		initNaviHeadView();
		data = AppUtil.toJsonObject(getIntentString("data"));
		ALog.e("data:" + data);
		initOrderInfo();
	}

	private void initOrderInfo() {
		// Without parsed data the screen keeps the layout's own text.
		if (data != null) {
            Map<Integer, String> args = new HashMap<Integer, String>();
			args.put(R.id.order_free_start_address_txt,
					formatShowAddress(data, "SProvince", "SCity", "SCaton", "SAddress"));
			args.put(R.id.order_free_end_address_txt,
					formatShowAddress(data, "DProvince", "DCity", "DCaton", "DAddress"));
			args.put(R.id.order_free_cargo_type_txt, data.optString("GoodsName"));
            // car type
            final JSONArray carTypes = datas4AppDict("truckVType");
            String carMode = getValueByKey4Array(carTypes, data.optString("PreTruckTypeIdID"));
			args.put(R.id.order_free_car_type_txt, carMode);
			args.put(R.id.order_free_expect_fee_txt, data.optString("PreCost"));
			args.put(R.id.order_free_weight_txt, data.optString("Ton"));
			args.put(R.id.order_free_capacity_txt, data.optString("Volume"));
			// Pickup and arrival times are passed through DateUtil.formatShowDate rather than
			// shown as stored.
			args.put(R.id.order_free_take_time_txt,
					DateUtil.formatShowDate(data.optString("PrePickUpTime")));
			args.put(R.id.order_free_per_arrvire_time_txt,
					DateUtil.formatShowDate(data.optString("PreArrTime")));
			args.put(R.id.order_free_remark_txt, data.optString("Remark"));
			addTextViewByIdAndStr(args);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		}
	}
}
