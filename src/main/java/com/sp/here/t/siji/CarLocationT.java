/*
 * Shows one vehicle's position on an AMap map, built from JSON passed in the intent under either
 * "AlreadySentCarT" (the sent-vehicle list) or "SiJiCarDetailT" (the dispatch detail page).
 * onCreate picks the source, and initMap then sets up listeners and addMarkersToMap places a
 * marker with an info window. When no usable position is found, Location() makes this activity the
 * map's location source: the map then calls activate, which starts an AMapLocationClient whose
 * fixes pass through onLocationChanged to the map. The MapView and the location client are tied to
 * the activity lifecycle, and onPause tears the client down through deactivate.
 */
package com.sp.here.t.siji;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.android.util.AppUtil;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.R;
import com.sp.here.t.BaseT;
import com.sp.here.util.CustomDialog;
import com.umeng.analytics.MobclickAgent;


import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 车辆位置页面
 * @category 已发车辆位置
 * @category 调车页面
 * @category 轨迹位置
 *
 */

public class CarLocationT extends BaseT implements AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener
									, LocationSource, AMapLocationListener{
	
	//地图相关属性
	private MapView mapView;//地图控件
	/**
	 * Filled lazily from mapView, either in initMap or on onCreate's no-data path; marker and
	 * location calls below need it to be non-null.
	 */
	private AMap aMap;//定义 AMap 对象
	/**
	 * Set in activate and cleared in deactivate; onLocationChanged forwards fixes only while it is
	 * set.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Built in activate only when null, then destroyed and nulled in deactivate, so a later
	 * activate builds a fresh client.
	 */
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	/**
	 * Its shape differs by branch: the sent-vehicle page passes SubOrderInfos, while the detail
	 * page passes Traces and driver fields at the top level.
	 */
	private JSONObject carLocationObj = null; // 车辆信息

	/**
	 * The marker whose info window a map tap hides; set by addMarkersToMap and replaced by
	 * onMarkerClick.
	 */
	private Marker currentMarker;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_location);
		
		mapView = (MapView) findViewById(R.id.map);
		// MapView needs each lifecycle call forwarded, here and in onResume, onPause,
		// onSaveInstanceState and onDestroy below.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		// The AlreadySentCarT extra takes precedence; SiJiCarDetailT is read only when that extra
		// is missing or empty.
		if(getIntentString("AlreadySentCarT")!= null && getIntentString("AlreadySentCarT")!= ""){
			//已发车辆列表的页面传递来的参数
			carLocationObj = AppUtil.toJsonObject(getIntentString("AlreadySentCarT"));
			// Returning here also skips LocationPermissions and leaves the map without a marker.
			if(carLocationObj !=null && carLocationObj.toString() !=""){
				initMap();
			}else{
				return;
			}
			
		}else{
			//调车详情页面的参数
			carLocationObj = AppUtil.toJsonObject(getIntentString("SiJiCarDetailT"));
			// The check is made on the raw extra, not on the parsed object.
			if (!StringUtils.isBlank(getIntentString("SiJiCarDetailT"))) {
				initMap();
			} else {
				// initMap does not run on this path, so the map is fetched here because Location()
				// needs it.
				if (aMap == null) {
			      aMap = mapView.getMap();
			    }
				alertCar("未能获取到车辆位置");
				Location();
				return;
			}
		}
		
		
		// Reached only after initMap has run in either branch.
		LocationPermissions();
	}
	
	/**
	 * The null check keeps setup to one run, so listeners and the marker are not added twice.
	 */
	private void initMap(){
		//MapView对象.getMap()一个地图对象
	    if (aMap == null) {
	      aMap = mapView.getMap();
	      setUpMap();
	    }
	}

	private void setUpMap() {
		aMap.setOnMarkerClickListener(this);// 添加点击marker监听事件
	    aMap.setOnInfoWindowClickListener(this);// 添加点击infowindow监听事件
	    addMarkersToMap();
	}

	/**
	 * Places one marker for the vehicle. In the sent-vehicle branch the point is the last trace of
	 * the shown sub-order's driver. In the detail branch it is the first trace. Lat and Lng both 0
	 * counts as "no position": the map falls back to the device location and a notice is shown.
	 */
	private void addMarkersToMap() {
		if(getIntentString("AlreadySentCarT")!= null && getIntentString("AlreadySentCarT")!= ""){
			//已发车辆列表的页面传递来的参数
			JSONArray subOrderInfos1 = carLocationObj.optJSONArray("SubOrderInfos");
			// An empty SubOrderInfos array leaves the map with no marker and no notice.
			if(subOrderInfos1.length() > 0){
				// SubOrderIndex from the intent selects which sub-order's driver is shown.
				JSONObject subOrderInfo = subOrderInfos1.optJSONObject(getIntentInt("SubOrderIndex"));
				JSONObject driverInfo = AppUtil.toJsonObject(subOrderInfo.optString("DriverBaseInfo"));
				JSONArray traces = AppUtil.toJsonArray(driverInfo.optString("Traces"));
				// The last trace is used; with an empty Traces array the index is -1, for which
				// optJSONObject gives null, and the next check catches that.
				JSONObject trace = traces.optJSONObject(traces.length()-1);
				// Example: Lat 0 and Lng 0 fall back to the device location; Lat 0 with Lng 116.4
				// still places a marker.
				if(trace ==null || (trace.optDouble("Lat") ==0 && trace.optDouble("Lng") ==0) ){
					Location();
					alertCar("未能获取到车辆位置");
					return;
				}
				LatLng markerPoint = new LatLng(trace.optDouble("Lat"), trace.optDouble("Lng"));
				// The anchor centres the icon on the point; the title and the newline-joined
				// snippet form the info window text.
				MarkerOptions option = new MarkerOptions()
				.anchor(0.5f, 0.5f)
				.position(markerPoint)
				.title("车牌号:"+subOrderInfo.optString("TruckNumber"))
				.snippet("司机:"+driverInfo.optString("Name") + "\n"
						+ "电话:"+driverInfo.optString("MobileTel")+"\n"
								+ "地址:"+trace.optString("Address"))
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.ico_gps)).draggable(true);
				Marker marker = aMap.addMarker(option);
				marker.showInfoWindow(); // 设置默认显示一个infowinfow
				currentMarker = marker;
				// 点击其他地方屏蔽infowinfow
				aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
					@Override
					public void onMapClick(LatLng latLng) {
						if (currentMarker.isInfoWindowShown()) {
							currentMarker.hideInfoWindow();
						}
					}
				});
				// The camera moves so the point is in view.
				aMap.moveCamera(CameraUpdateFactory.newLatLng(markerPoint));
			}
		}else{
			//调车详情页面的参数
			JSONArray traces = AppUtil.toJsonArray(carLocationObj.optString("Traces"));
			// With no traces this branch shows nothing, not even the notice.
			if(traces.length() > 0){
				// This branch takes the first trace, unlike the sent-vehicle branch, which takes
				// the last.
				JSONObject trace = traces.optJSONObject(0);
				double lat = trace.optDouble("Lat");
				double lng = trace.optDouble("Lng");
				if(lat == 0 && lng ==0){
					Location();
					alertCar("未能获取到车辆位置");
					return;
				}
				LatLng markerPoint = new LatLng(lat, lng);
				MarkerOptions option = new MarkerOptions()
					.anchor(0.5f, 0.5f)
					.position(markerPoint)
					.title("车牌号:"+carLocationObj.optString("TruckNumber"))
					.snippet("司机:"+carLocationObj.optString("Name") + "\n"
							+ "电话:"+carLocationObj.optString("MobileTel")+"\n"
									+ "地址:"+trace.optString("Address"))
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.ico_gps)).draggable(true);
				Marker marker = aMap.addMarker(option);
				marker.showInfoWindow(); // 设置默认显示一个infowinfow
				currentMarker = marker;
				// 点击其他地方屏蔽infowinfow
				aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
					@Override
					public void onMapClick(LatLng latLng) {
						if (currentMarker.isInfoWindowShown()) {
							currentMarker.hideInfoWindow();
						}
					}
				});
				aMap.moveCamera(CameraUpdateFactory.newLatLng(markerPoint));
			}
		}
		
	}
	
	private void Location(){
		// Enabling the my-location layer after registering this source makes the map call
		// activate, which starts the location client.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
	}

	@Override
	@OnClick({R.id.back_img })
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.back_img:// 返回
			goBack();
			break;
			
		default:
			break;
		}
	
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		if(mlocationClient !=null){
			mlocationClient.onDestroy();
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Storing the tapped marker lets a later map tap hide its window; returning false keeps
		// the map's default marker-click handling.
		currentMarker = marker;
		return false;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		marker.hideInfoWindow();
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// A client is built only when none exists, so repeated activate calls reuse the running
		// one.
		if (mlocationClient == null) {
			try {
				//高德隐私合规：声明已展示并同意隐私政策（同 App.startGaodeLocation）
				MapsInitializer.updatePrivacyShow(this, true, true);
				MapsInitializer.updatePrivacyAgree(this, true);
				mlocationClient = new AMapLocationClient(this);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			mLocationOption = new AMapLocationClientOption();
			//设置定位监听
			mlocationClient.setLocationListener(this);
			//设置为高精度定位模式  
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			mlocationClient.setLocationOption(mLocationOption);
			// Fixes arrive asynchronously in onLocationChanged.
			mlocationClient.startLocation();
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		 if(mlocationClient != null){
			// 停止定位后，本地定位服务并不会被销毁
			 mlocationClient.stopLocation();
			 mlocationClient.onDestroy();
		 }
		mlocationClient = null;
	}

	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// Only fixes with error code 0 reach the map's location dot; others are logged under
		// AmapErr with their code and info.
		if (null != mListener && aMapLocation != null) {
			if (null != aMapLocation && aMapLocation.getErrorCode() == 0) {
				mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
			} else {
				String errText = "定位失败," + aMapLocation.getErrorCode()+ ": " + aMapLocation.getErrorInfo();
				Log.e("AmapErr", errText);
			}
		}
	}
	/**
	 * 提示车辆位置未能获取到
	 * @param str
	 */
	private void alertCar(String str){
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(str);

		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.createAlone().show();
	}
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Each pause stops and destroys the location client and drops the map listener.
		deactivate();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	/**
	 * Used as the page name for the analytics page start and end calls.
	 */
	private final String TAG = "车辆位置页面";
}
