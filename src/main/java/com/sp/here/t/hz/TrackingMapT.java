/*
 * Shows one driver's details and a car marker at the driver's reported position on a Baidu map,
 * from JSON in the "data" intent extra. onCreate parses the extra, fills the text fields and
 * status icons, and then sets up the map; both steps read the same data object. Tapping the marker
 * pops up an info window with the plate number. Tapping the phone text starts a call, and the
 * marker icon is recycled on destroy.
 */
package com.sp.here.t.hz;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.android.util.AppUtil;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.R;
import com.sp.here.t.sub.MapT;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class TrackingMapT extends MapT implements BaiduMap.OnMarkerClickListener{

	private BitmapDescriptor icon;
	/**
	 * Driver object; keys such as TruckName, TruckMobile, Lat and Lng are read from it.
	 */
	private JSONObject data;

	/**
	 * Set only when both coordinates pass the non-zero check in initMapView.
	 */
	private LatLng latLng;
	
	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "车辆跟踪");
	}
	
	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.driver_tracking_map);
		initNaviHeadView();
		data = AppUtil.toJsonObject(getIntentString("data"));
		
		initUserInfo();
		initMapView();
	}
	
	private void initUserInfo(){
		// Maps each view id to its text; all of them are written in one batch at the end of the
		// method.
		Map<Integer,String> args = new HashMap<>();
		args.put(R.id.driver_name_txt, String.format("姓名:%s", data.optString("TruckName")));
		args.put(R.id.driver_tel_txt, String.format("联系电话:%s", data.optString("TruckMobile")));
		args.put(R.id.driver_car_number_txt, String.format("车牌号:%s", data.optString("TruckNumber")));
		String carMode = getValueByKey4Array(datas4AppDict("truckVType"),data.optString("TruckType"));
		args.put(R.id.driver_car_type_txt, String.format("车型:%s", carMode));
		args.put(R.id.driver_car_long_txt, String.format("车长:%s", data.optString("TruckLength")));
		args.put(R.id.driver_haoping_txt, String.format("好评数:%s", data.optString("HighScoreCount")));
		args.put(R.id.driver_order_count_txt, String.format("历史成交:%s", data.optString("TaskDealCount")));
		String level = getValueByKey4Array(datas4AppDict("creditLevel"),data.optString("TruckLevel"));
		// Falls back to a default label when the level key has no dictionary entry.
		addTextViewByIdAndStr(R.id.user_vip_level_txt, StringUtils.isNotBlank(level) ? level : "初级会员");
		
		// A missing IsInsured key reads as false, so the insured icon is hidden.
		if(data.optBoolean("IsInsured")){
			showViewById(R.id.user_status_toubao_img);//投保
		} else {
			hideViewId(R.id.user_status_toubao_img,true);
		}
		// AuditStatus 0, or a missing key (optInt then gives 0), hides the audit icon; it passes a
		// different hide flag from the insured icon.
		if(data.optInt("AuditStatus") == 0){
			hideViewId(R.id.user_status_audit_img,false);
		} else {
			showViewById(R.id.user_status_audit_img);
		}
		
		addTextViewByIdAndStr(args);
	}
	
	private void initMapView(){
		showCurrentLocation = false;//地图显示的是车辆的位置，所以不显示当前的地理位置
		mMapView = (MapView) findViewById(R.id.mapview);
		mBaiduMap = mMapView.getMap();
		// Zoom is set first; the later newLatLng update only moves the map centre.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
		mBaiduMap.setMapStatus(msu);
		mBaiduMap.setBuildingsEnabled(true);
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setOnMarkerClickListener(this);
		icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_mapcar);
		
		// A coordinate of exactly 0 counts as no position: no marker is added and the map centre
		// is left unchanged.
		if(null != data && 0!=data.optDouble("Lat") && 0!=data.optDouble("Lng")){
			latLng = new LatLng(data.optDouble("Lat"), data.optDouble("Lng"));
			// The plate number becomes the marker title, which onMarkerClick displays.
			OverlayOptions opts = new MarkerOptions()
					.position(latLng).icon(icon).title(data.optString("TruckNumber"));
			mBaiduMap.addOverlay(opts);
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
		}
	}
	
	@Override
	@OnClick(value={R.id.driver_tel_txt})
	public void onClick(View v) {
		super.onClick(v);
		// The number is read from data rather than from the displayed text, and a blank value
		// starts no call.
		if(v.getId() == R.id.driver_tel_txt){
			String phone = data.optString("TruckMobile");
			if(StringUtils.isNotBlank(phone))
				tel(phone);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// icon stays null if initMapView never ran.
		if(null != icon){
			icon.recycle();
		}
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
        // The button is built only to be rendered into a bitmap for the info window; it is never
        // attached to a layout.
        Button button = new Button(getApplicationContext());
        button.setBackgroundResource(R.drawable.popup);
        button.setText(marker.getTitle());
		button.setGravity(Gravity.CENTER);
		button.setPadding(10, 0, 10, 5);
		button.setTextColor(AppUtil.getColorStateList(R.color.black));
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        
        // With no listener, tapping the info window does nothing.
        InfoWindow.OnInfoWindowClickListener listener = null;
        
        LatLng ll = marker.getPosition();
        InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, -47, listener);
        //显示InfoWindow
        mBaiduMap.showInfoWindow(mInfoWindow);
        // Returning false leaves the click unconsumed, so the map's default marker handling still
        // runs.
        return false;
	}
	
}
