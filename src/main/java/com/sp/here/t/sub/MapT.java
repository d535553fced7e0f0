package com.sp.here.t.sub;

import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.sp.here.App;
import com.sp.here.t.BaseT;

/**
 * 百度地图页面的基类：子类在setContentView后设置mMapView和mBaiduMap，这里跟随页面的生命周期管理地图
 */
public class MapT extends BaseT implements BaiduMap.OnMarkerClickListener {

	protected MapView mMapView;
	protected BaiduMap mBaiduMap;

	/**
	 * 回到页面时地图是否移到当前位置；地图显示其它位置（车辆、搜索结果）时设为false
	 */
	protected boolean showCurrentLocation = true;

	/**
	 * 为parent中的各个控件设置点击事件（如列表的头部）
	 */
	protected void addClickListener(View parent, int[] ids) {
		for (int id : ids) {
			parent.findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mMapView != null) {
			mMapView.onResume();
		}
		// 还没有定位（经纬度为0）时不移动
		if (showCurrentLocation && mBaiduMap != null && App.getLocation().getLatitude() != 0
				&& App.getLocation().getLongitude() != 0) {
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(App.getLocation().getLatitude(),
					App.getLocation().getLongitude())));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mMapView != null) {
			mMapView.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		super.onDestroy();
	}
}
