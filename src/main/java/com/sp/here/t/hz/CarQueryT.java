/*
 * Truck-search screen where the user picks a start region, an end region and a truck type, then
 * submits a search. onCreate builds the type list from a leading "all" entry plus the "truckVType"
 * dictionary, and the WheelViewPicker reports the choice back through dataChanged. Address picks
 * open AddressSelectT with request codes 300 and 301, and onActivityResult routes the returned
 * location by that code. Submitting checks that both provinces are set, doTask(flag, params) sends
 * the query, and taskDone opens FindNearByT with the returned TruckInfos.
 */
package com.sp.here.t.hz;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.sp.here.http.HttpResult;
import com.android.util.AppUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.mode.LocationMode;
import com.sp.here.t.BaseT;
import com.sp.here.t.dialog.WheelViewPicker;
import com.sp.here.t.sub.AddressSelectT;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CarQueryT extends BaseT implements WheelViewPicker.WheelChangedListener {
	@ViewInject(R.id.car_start_address_txt)
	private TextView startAddressTxt;
	@ViewInject(R.id.car_end_address_txt)
	private TextView endAddressTxt;
	@ViewInject(R.id.car_type_txt)
	private TextView carTypeTxt;

	private JSONArray carTypes;
	private JSONObject carType;
	private LocationMode startLocation;
	private LocationMode endLocation;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "车源搜索");
	}

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.car_query);
		initNaviHeadView();

		// The first entry has only a "Value", so its Key reads as "". The initial getTrucks filter
		// is therefore empty, and the picker's default "" matches index 0.
		carTypes = new JSONArray();
		carType = new JSONObject();
		addKeyValue2JsonObject(carType, "Value", "全部");
		carTypes.put(carType);
		JSONArray carTypeDatas = datas4AppDict("truckVType");
		for (int i = 0; carTypeDatas != null && i < carTypeDatas.length(); i++) {
			carTypes.put(carTypeDatas.optJSONObject(i));
		}
		// Fills the type label with the leading entry's text before the user picks anything.
		dataChanged(carType);
	}

	@Override
	@OnClick({ R.id.car_start_address_layout, R.id.car_end_address_layout,
			R.id.car_type_layout, R.id.car_query_submit_btn })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.car_start_address_layout:
			pickAddress(300);
			break;
		case R.id.car_end_address_layout:
			pickAddress(301);
			break;
		case R.id.car_type_layout:
			WheelViewPicker carTypePicker = new WheelViewPicker(INSTANCE, this,
					carTypes, carType == null ? "" : carType.optString("Key"));
			carTypePicker.showAtLocation(findViewById(R.id.root_view),
					Gravity.BOTTOM, 0, 0);
			break;
		case R.id.car_query_submit_btn:
			// A location without a province counts as not chosen, and the end check runs only
			// after the start passes.
			if (startLocation == null || StringUtils.isBlank(startLocation.province)) {
				toast("请选择出发地");
			} else if (endLocation == null || StringUtils.isBlank(endLocation.province)) {
				toast("请选择目的地");
			} else {
				doTask();
			}
			break;
		}
	}

	/**
	 * The request code comes back in onActivityResult and decides whether the start or end field
	 * is filled.
	 */
	private void pickAddress(int requestCode) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("type", 1);
		args.put("pickMode", true);
		open(AddressSelectT.class, requestCode, args);
	}

	@Override
	public void dataChanged(JSONObject newData) {
		this.carType = newData;
		carTypeTxt.setText(this.carType.optString("Value"));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 200 updates a field. Any other result leaves the earlier choice in
		// place.
		if (resultCode == 200) {
			LocationMode location = (LocationMode) data
					.getSerializableExtra("location");
			if (location != null) {
				String showAddress = fromartShowAddress(location);
				switch (requestCode) {
				case 300:
					startLocation = location;
					startAddressTxt.setText(showAddress);
					break;
				case 301:
					endLocation = location;
					endAddressTxt.setText(showAddress);
					break;
				}
			}
		}
	}

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		// Missing type or region parts are sent as empty strings. Argument order is type, then
		// start province/city/district, then end province/city/district.
		return HttpService.getTrucks(
				carType == null ? "" : carType.optString("Key"),
				startLocation == null ? "" : startLocation.provinceId,
				startLocation.cityId,
				startLocation == null ? "" : startLocation.districtId,
				endLocation == null ? "" : endLocation.provinceId,
				endLocation.cityId,
				endLocation == null ? "" : endLocation.districtId);
	}

	@Override
	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);
		if (result == null) {
			toast(DEFAULT_HTTP_ERROR);
		} else if (result.isSuccess()) {
			// The payload string is parsed, and TruckInfos is handed to FindNearByT as a JSON
			// string under "datas".
			JSONObject payload = AppUtil.toJsonObject((String) result.payload);
			JSONArray datas = payload.optJSONArray("TruckInfos");
			if (datas == null || datas.length() == 0) {
				toast("没有相关数据");
			} else {
				Map<String, Object> args = new HashMap<String, Object>();
				args.put("type", 1);
				args.put("datas", datas.toString());
				open(FindNearByT.class, args);
			}
		} else {
			// On failure the server's returnMsg is shown as the toast text.
			toast(result.returnMsg);
		}
	}
}
