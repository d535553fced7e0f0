package com.sp.here.t;

import android.os.Bundle;
import android.view.View;

import com.baidu.location.LocationClient;
import com.sp.here.R;
import com.sp.here.core.BaiduMapLocationListener;
import com.sp.here.t.hz.HZUserInfoT;
import com.sp.here.t.user.UserInfoT;

/**
 * 旧版首页（货主 ShipperT / 司机 SijiT）的基类：百度定位由这里启动，头部的用户资料入口由这里处理，其余按钮由子类处理
 */
public abstract class TabT extends BaseT {

	/**
	 * 百度定位：旧版页面的当前位置（App.getLocation()）由 BaiduMapLocationListener 更新
	 */
	private static LocationClient locationClient;

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		if (locationClient == null) {
			locationClient = new LocationClient(getApplicationContext());
			locationClient.registerLocationListener(new BaiduMapLocationListener());
		}
		locationClient.start();
	}

	/**
	 * 显示用户信息（等级、余额、单数、好评数、认证状态）
	 */
	protected abstract void initUserInfo();

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.shipper_user_info_layout:// 货主资料
			open(HZUserInfoT.class);
			break;
		case R.id.siji_user_info_layout:// 司机资料
			open(UserInfoT.class);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从资料页返回时显示修改后的资料
		initUserInfo();
	}
}
