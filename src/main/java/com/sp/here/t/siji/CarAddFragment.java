/*
 * Lets a driver publish an available vehicle with a departure point, a destination and a remark.
 * Tapping either address row opens AddressSelectT in pick mode with request code 300 or 301.
 * onActivityResult stores the chosen LocationMode in startLocation or endLocation and shows its
 * formatted address. The publish button runs only once both locations have a province id, then
 * hides the keyboard and calls doTask. taskDone reports the result and leaves the screen on
 * success.
 */
package com.sp.here.t.siji;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sp.here.http.HttpResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.R;
import com.sp.here.core.AppService;
import com.sp.here.core.HttpService;
import com.sp.here.mode.LocationMode;
import com.sp.here.t.BaseT;
import com.sp.here.t.sub.AddressSelectT;
import com.sp.here.t.sub.BaseFragment;

import org.apache.commons.lang.StringUtils;

public class CarAddFragment extends BaseFragment {

	@ViewInject(R.id.car_start_address_txt)
	private TextView startAddressTxt;

	@ViewInject(R.id.car_aim_address_txt)
	private TextView aimAddressTxt;

	@ViewInject(R.id.car_remark_et)
	private EditText carRemarkEt;

	/**
	 * Both stay null until AddressSelectT returns a location, so the publish button must
	 * null-check them before doTask reads their fields.
	 */
	private LocationMode startLocation, endLocation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.car_add, container, false);
		ViewUtils.inject(this, contentView);
		return contentView;
	}

	@OnClick({ R.id.car_start_address_layout, R.id.car_aim_address_layout, R.id.car_add_btn })
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.car_start_address_layout:
			// Request code 300 marks the departure pick, and onActivityResult uses it to route the
			// result into startLocation.
			open(AddressSelectT.class, 300, "pickMode", true);
			break;

		case R.id.car_aim_address_layout:
			open(AddressSelectT.class, 301, "pickMode", true);
			break;

		case R.id.car_add_btn:
			// A location only counts as chosen if it carries a province id; a returned location
			// with a blank provinceId is rejected like a missing one.
			if (startLocation == null || StringUtils.isBlank(startLocation.provinceId)) {
				toast("请选择出发地");
				break;
			}

			if (endLocation == null || StringUtils.isBlank(endLocation.provinceId)) {
				toast("请选择目的地");
				break;
			}

			hideKb();
			doTask();
			break;

		}
	}

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		// Runs only after onClick has checked both locations, so startLocation and endLocation are
		// non-null here; the remark text is sent as typed.
		return HttpService.addCar(startLocation.provinceId, startLocation.cityId, startLocation.districtId,
				startLocation.address, startLocation.lat, startLocation.lng, endLocation.provinceId,
				endLocation.cityId, endLocation.districtId, endLocation.address, endLocation.lat, endLocation.lng,
				etTxt(carRemarkEt));
	}

	@Override
	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);
		// A null result means the request itself failed, so the shared default error is shown
		// instead of a server message.
		if (result == null) {
			toast(BaseT.DEFAULT_HTTP_ERROR);
		} else {
			if (result.isSuccess()) {
				toast("发布成功");
				mBaseT.goBack();
			} else {
				toast(result.returnMsg);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only result code 200 from the picker is handled; any other code, such as a cancelled
		// pick, leaves the current selection unchanged.
		if (resultCode == 200) {
			final LocationMode location = (LocationMode) intent.getSerializableExtra("location");
			if (location != null) {
				String showAddress = fromartShowAddress(location);
				switch (requestCode) {
				case 300:
					startLocation = location;
					startAddressTxt.setText(showAddress);
					break;

				case 301:
					endLocation = location;
					aimAddressTxt.setText(showAddress);
					break;

				}
			}
		}
	}

	/**
	 * When AppService.isMunicipality accepts the city, the city is left out, giving province +
	 * district + address. Otherwise all four parts are joined with no separator. String.format
	 * writes "null" for any null part.
	 */
	public String fromartShowAddress(LocationMode location) {
		return location == null ? "" : String.format("%s%s%s%s",
				location.province,
				AppService.isMunicipality(location.city) ? "" : location.city,
				location.district, location.address);
	}
}
