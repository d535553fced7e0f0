/*
 * Collects a departure and a destination and opens the order list for that route. Each address row
 * opens AddressSelectT in pick mode, and onActivityResult uses request code 300 or 301 to store
 * the result as startLocation or endLocation. The search button checks that both locations exist
 * and each has a non-blank province and city name. It then writes the route to AppCc.startCity and
 * AppCc.endCity before starting OrderLT.
 */
package com.sp.here.t.siji;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.AppCc;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.R;
import com.sp.here.mode.City;
import com.sp.here.mode.LocationMode;
import com.sp.here.t.BaseT;
import com.sp.here.t.sub.AddressSelectT;

import org.apache.commons.lang.StringUtils;

public class QueryOrderT extends BaseT {

	@ViewInject(R.id.order_search_start_address_txt)
	private TextView startAddressTxt;

	@ViewInject(R.id.order_search_end_address_txt)
	private TextView aimAddressTxt;

	private LocationMode startLocation, endLocation;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "我要接单");
	}

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.order_query);
		initNaviHeadView();
	}

	@OnClick({R.id.order_search_start_address_layout, R.id.order_search_end_address_layout, R.id.order_search_btn})
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

			case R.id.order_search_start_address_layout:
				open(AddressSelectT.class, 300, "pickMode", true);
				break;

			case R.id.order_search_end_address_layout:
				open(AddressSelectT.class, 301, "pickMode", true);
				break;

			case R.id.order_search_btn:

				// These checks test the province and city names, not their ids, and each failure
				// shows its own message and stops at the first gap. The district and address may
				// be empty.
				if (startLocation == null) {
					toast("请选择出发地");
					break;
				}

				if (StringUtils.isBlank(startLocation.province)) {
					toast("请选择出发地省份");
					break;
				}

				if (StringUtils.isBlank(startLocation.city)) {
					toast("请选择出发地城市");
					break;
				}

				if (endLocation == null) {
					toast("请选择目的地");
					break;
				}

				if (StringUtils.isBlank(endLocation.province)) {
					toast("请选择目的地省份");
					break;
				}

				if (StringUtils.isBlank(endLocation.city)) {
					toast("请选择目的地城市");
					break;
				}


				Intent intent =new Intent(this,OrderLT.class);
				// OrderLT takes the route from AppCc.startCity and AppCc.endCity.
				AppCc.startCity = new City(startLocation.provinceId, startLocation.cityId, startLocation.province, startLocation.city);
				AppCc.endCity = new City(endLocation.provinceId, endLocation.cityId, endLocation.province, endLocation.city);
				// The route has to be in AppCc before this call, since OrderLT is given no extras.
				startActivity(intent);
				openTransition();
				break;

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only result code 200 is handled, so a cancelled pick keeps the earlier choice and its
		// displayed text.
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

}
