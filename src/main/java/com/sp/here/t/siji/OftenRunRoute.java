package com.sp.here.t.siji;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.R;
import com.sp.here.fragment.RouteLeftFragmentTest;
import com.sp.here.mode.City;
import com.sp.here.t.BaseT;

/**
 * 常跑路线的目的城市选择页面。"Route" 带来已选的出发城市和已有的线路，
 * 选中的目的城市由 RouteRightFragmentTest 以 200 和 "city" 返回给 OftenRightFragmentTest。
 */
public class OftenRunRoute extends BaseT {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.run_city);
		addTextViewByIdAndStr(R.id.run_city_title_tv, "目的城市");
		City city = (City) getIntent().getSerializableExtra("Route");
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.leftContainer, RouteLeftFragmentTest.newInstance(city)).commit();
	}

	@OnClick({ R.id.back_img })
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.back_img) {
			goBack();
		}
	}
}
