/*
 * Lets the user choose a place as a province, a city and a district. Outside pick mode, the user
 * also enters a detailed address that is placed on a Baidu map. Each level opens AddressPickerT
 * with request code 300, 301 or 302 and flag 0, 1 or 2. onActivityResult writes the returned name
 * into the matching text view and the id into its tag, and clears lower levels when a higher one
 * changes. In pick mode the fetch button returns a LocationMode with only the three levels.
 * Otherwise it geocodes city plus address, marks the result on the map, and the submit button
 * returns its coordinates.
 */
package com.sp.here.t.sub;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.util.ALog;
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
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.core.AppService;
import com.sp.here.mode.LocationMode;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选位置
 */
public class AddressSelectT extends MapT implements BaiduMap.OnMarkerClickListener, OnGetGeoCoderResultListener {

	@ViewInject(R.id.address_province_txt)private TextView provinceTxt;
	@ViewInject(R.id.address_city_txt)private TextView cityTxt;
	@ViewInject(R.id.address_district_txt)private TextView districtTxt;
	@ViewInject(R.id.address_detail_et)private EditText addressEt;
	
	/**
	 * Set only by a successful geocode; both the aim button and the submit button depend on it.
	 */
	private LatLng aimLatLng;//地理编码得到的目标位置经纬度
	private int type;
	/**
	 * pickMode comes from the intent and fixes the screen for its lifetime; mapMode toggles
	 * between the list layout and the map layout.
	 */
	private boolean mapMode,pickMode;
	private BitmapDescriptor icon;
	private GeoCoder mSearch;//地理编码

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "选位置");
		// Only the map screen gets the right-hand toggle button, so pick mode has no way to reach
		// the map layout.
		if(!pickMode) {
			showViewById(R.id.navi_right_layout);
			naviRightBtn();
		}
	}
	
	private void naviRightBtn() {
		// The icon shows the layout the toggle leads to: the list icon while the map is visible,
		// the map icon otherwise.
		setImageResByResId(R.id.navi_right_img, mapMode?R.drawable.navi_show_list:R.drawable.icon_mapcar);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_select);
		pickMode = getIntentBoolean("pickMode");
		type = getIntentInt("type");
		// pickMode must be read before this call, because initNaviHeadView decides on the toggle
		// button from it.
		initNaviHeadView();
		// Only non-pick mode creates the map, the GeoCoder and the marker icon; in pick mode these
		// stay null.
		if(!pickMode) {
			mapMode = false;
			initMapView();
		} else {
			provinceTxt.setHint("选填");
			cityTxt.setHint("选填");
			districtTxt.setHint("选填");
			
			hideViewId(R.id.address_bottom_line, true);
			addressEt.setVisibility(View.GONE);
		}
		
		// Runs after the pick-mode hints, so for type 1 it overrides them and marks province and
		// city as required. It also removes the district title's drawable and gives the title a
		// left padding instead.
		if(type==1) {
			provinceTxt.setHint("必填");
			cityTxt.setHint("必填");
			districtTxt.setHint("选填");
			TextView districtTitleTxt = (TextView) findViewById(R.id.address_district_title_txt);
			districtTitleTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			districtTitleTxt.setPadding((int)getResources().getDimension(R.dimen.common_10), 0, 0, 0);
		}
		
		// mapMode is false here in both modes, so the screen always opens on the select layout.
		UIChange();
	}

	@Override
	public void onNaviRightClick(View v) {
		super.onNaviRightClick(v);
		mapMode = !mapMode;
		UIChange();
	}
	
	@Override
	@OnClick({R.id.address_current_location_btn, R.id.address_aim_location_btn, R.id.address_submit_location_btn, R.id.address_province_layout, R.id.address_city_layout, R.id.address_district_layout, R.id.address_fetch_submit_btn})
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.address_current_location_btn:
			// Centers the map on the position App.getLocation() reports, without placing a marker.
			LatLng ll = new LatLng(App.getLocation().getLatitude(),App.getLocation().getLongitude());
			animateLocation(ll);
			break;

		case R.id.address_aim_location_btn:
			if(aimLatLng!=null)
				animateLocation(aimLatLng);
			break;
		case R.id.address_submit_location_btn:
			// Requires a prior successful geocode. The result carries each level's text with its
			// tag (the id from the picker), the address text, and the geocoded coordinates.
			if(aimLatLng==null) {
				toast("请选择位置");
				return;
			} else {
				Intent intent = new Intent();
				LocationMode location = new LocationMode(tvTxt(provinceTxt), provinceTxt.getTag(), tvTxt(cityTxt), cityTxt.getTag(), tvTxt(districtTxt), districtTxt.getTag(), tvTxt(addressEt), aimLatLng.latitude, aimLatLng.longitude);
				intent.putExtra("location", location);
				setResult(200, intent);
				goBack();
			}
			break;
			
		case R.id.address_province_layout:
			open(AddressPickerT.class, 300, "flag", 0);
			break;
			
		case R.id.address_city_layout:
			if(tvIsNull(provinceTxt)) {
				toast("请选择省");
				return;
			}
			// When AppService treats the city text as a municipality, the city picker is not
			// opened.
			if(!AppService.isMunicipality(tvTxt(cityTxt)))
				pickerCity();
			
			break;
			
		case R.id.address_district_layout:
			if(tvIsNull(provinceTxt)) {
				toast("请选择省");
				return;
			}
			
			if(tvIsNull(cityTxt)) {
				toast("请选择市");
				return;
			}
			
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("flag", 2);
			args.put("province", tvTxt(provinceTxt));
			// For a municipality, the province name is passed as the city, so AddressPickerT looks
			// up districts under the province entry of that name.
			args.put("city", tvTxt(AppService.isMunicipality(tvTxt(provinceTxt))?provinceTxt:cityTxt));
			open(AddressPickerT.class, 302, args);
			
			break;
			
		case R.id.address_fetch_submit_btn:
			if(pickMode) {
				// If a municipality city has no id yet, the id of the province's first "sub" entry
				// is used instead.
				if(AppService.isMunicipality(tvTxt(cityTxt)) && cityTxt.getTag()==null) {
					JSONObject province = AppService.getProvinceByName(tvTxt(provinceTxt));
					
					JSONArray citys = province==null?null:province.optJSONArray("sub");
					ALog.e(citys);
					JSONObject object = citys!=null&&citys.length()>0?citys.optJSONObject(0):null;
					if(object!=null)
						cityTxt.setTag(object.optString("id"));
				}
				
				Intent intent = new Intent();
				// Pick mode returns an empty address and 0, 0 coordinates.
				LocationMode location = new LocationMode(tvTxt(provinceTxt), provinceTxt.getTag(), tvTxt(cityTxt), cityTxt.getTag(), tvTxt(districtTxt), districtTxt.getTag(), "", 0, 0);
				intent.putExtra("location", location);
				setResult(200, intent);
				goBack();
			} else {
				String city = tvTxt(cityTxt);
				if(StringUtils.isBlank(city)) {
					toast("请选择城市");
					return;
				}
				if(etIsNull(addressEt)) {
					toast("请输入详细地址");
					return;
				}
				// The dialog stays open until onGetGeoCodeResult runs and closes it.
				showDialog();
				mSearch.geocode(new GeoCodeOption().city(city).address(etTxt(addressEt)));
			}
			break;
		}
	}

	private void pickerCity() {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("flag", 1);
		args.put("province", tvTxt(provinceTxt));
		open(AddressPickerT.class, 301, args);
	}
	
	private void UIChange() {
		naviRightBtn();
		if(mapMode) {
			showViewById(R.id.address_picker_map_layout);
			hideViewId(R.id.address_picker_select_layout, true);
		} else {
			showViewById(R.id.address_picker_select_layout);
			hideViewId(R.id.address_picker_map_layout, true);
		}
	}
	
	private void initMapView() {
		mMapView = (MapView) findViewById(R.id.mapview);
		mBaiduMap = mMapView.getMap();
		// Starts the map at zoom level 16 with buildings off and the my-location layer on; marker
		// taps are routed to onMarkerClick.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
		mBaiduMap.setMapStatus(msu);
		mBaiduMap.setBuildingsEnabled(false);
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setOnMarkerClickListener(this);
		
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
	}
	
	private void animateLocation(LatLng latLng) {
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng); 
		mBaiduMap.animateMapStatus(u);
	}
	
	@Override 
	protected void onDestroy() {
		super.onDestroy();
		// Null checks are needed because pick mode never runs initMapView.
		if(icon!=null)
			icon.recycle();
		if(mSearch!=null)
			mSearch.destroy();
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		// The marker's title is drawn into a button and turned into a bitmap for the info window.
		// The button is placed at a vertical offset of -47 from the marker and has no click
		// listener.
		Button button = new Button(getApplicationContext());
		button.setBackgroundResource(R.drawable.popup);
		button.setText(marker.getTitle());
		button.setGravity(Gravity.CENTER);
		button.setPadding(10, 0, 10, 5);
		button.setTextColor(AppUtil.getColorStateList(R.color.black));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		InfoWindow.OnInfoWindowClickListener listener = null;
		LatLng ll = marker.getPosition();
		InfoWindow mInfoWindow = new InfoWindow(
				BitmapDescriptorFactory.fromView(button), ll, -47, listener);
		mBaiduMap.showInfoWindow(mInfoWindow);
		return false;
	}
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		closeDialog();
		// A null result or any error code counts as an invalid address, and the map is left
		// untouched.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			toast("无效的地址");
			return;
		}
		showCurrentLocation = false;
		// The address field is replaced with the geocoder's formatted address.
		addressEt.setText(result.getAddress());
		// Clearing the map first leaves only one marker, the new target.
		mBaiduMap.clear();
		aimLatLng = new LatLng(result.getLocation().latitude, result.getLocation().longitude);
		mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation()).title(result.getAddress()).icon(icon));
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
		// Switches to the map layout so the user sees the found point.
		mapMode = true;
		UIChange();
	}
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only result code 200 is handled, which is the code AddressPickerT sets when something
		// was picked.
		if (resultCode == 200) {
			String value = intent.getStringExtra("result");
			String id = intent.getStringExtra("id");
			switch (requestCode) {
			case 300:
				// A different province makes the chosen city and district invalid, so their text
				// and ids are cleared. Picking the same province again keeps them.
				if(!StringUtils.equals(value, tvTxt(provinceTxt))) {
					cityTxt.setText("");
					cityTxt.setTag(null);
					districtTxt.setText("");
					districtTxt.setTag(null);
				}
				provinceTxt.setText(value);
				provinceTxt.setTag(id);
				
				// A municipality's city is filled in at once from the first "sub" entry, using its
				// name up to the first "-" and its id.
				if(AppService.isMunicipality(value)) {
					JSONArray citys = AppService.getProvinceByName(value).optJSONArray("sub");
					JSONObject city = citys!=null&&citys.length()>0?citys.optJSONObject(0):new JSONObject();
					
					String[] names = StringUtils.split(city.optString("name"),"-");
					cityTxt.setText(names!=null&&names.length>0?names[0]:"");
					cityTxt.setTag(city.optString("id"));
				}
				break;
				
			case 301:
				// A different city clears the district the same way.
				if(!StringUtils.equals(value, tvTxt(cityTxt))) {
					districtTxt.setText("");
					districtTxt.setTag(null);
				}
				cityTxt.setText(value);
				cityTxt.setTag(id);
				break;
				
			case 302:
				districtTxt.setText(value);
				districtTxt.setTag(id);
				break;
			}
		}
	}


}
