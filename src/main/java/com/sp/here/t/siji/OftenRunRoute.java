package com.sp.here.t.siji;

import androidx.fragment.app.Fragment;

import com.sp.here.fragment.RouteLeftFragment;
import com.sp.here.mode.City;

/**
 * 常跑路线的目的城市选择页面。"Route" 带来已选的出发城市和已有的线路，
 * 选中的目的城市由 RouteRightFragment 以 200 和 "city" 返回给 OftenRightFragment。
 */
public class OftenRunRoute extends StartRunCity {

	@Override
	protected String title() {
		return "目的城市";
	}

	@Override
	protected Fragment leftPane() {
		return RouteLeftFragment.newInstance((City) getIntent().getSerializableExtra("Route"));
	}
}
