/*
 * Shows truck drivers as a list, and for one mode also on a map, and lets the user pick a set of
 * them by UserId. The intent's "type" extra picks the mode: with 0 it builds the map and a filter
 * header (destination, truck type), then queries nearby trucks from the App location through
 * doTask and taskDone; other types only show the rows passed in as "datas". selectCarIds is the
 * one selection store, shared by list rows, map popups and the select-all button. The confirm
 * button either returns the ids with result 200 (types 0 and 2) or opens OrderPublishT with the
 * ids and the current rows (type 1).
 */
package com.sp.here.t.hz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sp.here.http.HttpResult;
import com.android.util.AppUtil;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.android.widgets.MyButton;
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.mode.LocationMode;
import com.sp.here.t.dialog.WheelViewPicker;
import com.sp.here.t.sub.AddressSelectT;
import com.sp.here.t.sub.MapT;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class FindNearByT extends MapT implements WheelViewPicker.WheelChangedListener,
		BaiduMap.OnMarkerClickListener {

	@ViewInject(R.id.listview)
	private ListView mListView;

	private DriverAdapter mAdapter;

	private View headerView;

	private TextView startAddressTxt, endAddressTxt, carTypeTxt;

	/**
	 * Selected truck-type entry; its "Key" goes to the query. The synthetic "all" entry has only a
	 * "Value", so optString("Key") yields "" and no type filter is sent.
	 */
	private JSONObject carType;
	/**
	 * Picker options: index 0 is the synthetic "all" entry, followed by the "truckVType"
	 * dictionary entries.
	 */
	private JSONArray carTypes;

	/**
	 * Destination filter; while null, empty province, city and district ids are sent.
	 */
	private LocationMode endLocation;

	/**
	 * True shows the map and hides the list; it is toggled only by the navigation right button,
	 * which is shown only for type 0.
	 */
	private boolean mapMode;
	private int type;

	/**
	 * Drives the select-all button label and what the next select-all click does.
	 */
	private boolean selectAllMode;
	/**
	 * UserIds the user picked; both add paths check contains first, so ids stay unique.
	 */
	private ArrayList<String> selectCarIds = new ArrayList<String>();

	/**
	 * Shared dial handler; the phone number comes from the view tag set in getView or
	 * onMarkerClick, and a blank tag does nothing.
	 */
	private View.OnClickListener telClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String phone = (String) v.getTag();
			if (StringUtils.isNotBlank(phone)) {
				tel(phone);
			}
		}
	};

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, type == 0 ? "选择附近司机" : "选择司机");
		if (type == 0) {
			showViewById(R.id.navi_right_layout);
		}
	}

	@Override
	public void onNaviRightClick(View v) {
		super.onNaviRightClick(v);
		mapMode = !mapMode;
		updateShowMode();
	}

	/**
	 * mMapView is only assigned by initMapView, which runs only for type 0, so other types always
	 * show just the list. Leaving map mode also closes any open driver popup.
	 */
	private void updateShowMode() {
		setImageResByResId(R.id.navi_right_img, mapMode ? R.drawable.navi_show_list
				: R.drawable.navi_show_map);
		mListView.setVisibility(mapMode ? View.GONE : View.VISIBLE);
		if (mMapView != null) {
			mMapView.setVisibility(!mapMode ? View.GONE : View.VISIBLE);
			if (!mapMode) {
				if (mBaiduMap != null) {
					mBaiduMap.hideInfoWindow();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_nearby);
		// Read before initNaviHeadView, because the title and the map toggle both depend on type.
		type = getIntentInt("type");
		initNaviHeadView();

		if (type == 0) {
			// Must run before updateShowMode below, so the map view exists when visibility is
			// applied.
			initMapView();

			headerView = inflateView(R.layout.find_nearby_header);
			startAddressTxt = (TextView) headerView.findViewById(R.id.car_start_address_txt);
			endAddressTxt = (TextView) headerView.findViewById(R.id.car_end_address_txt);

			carTypeTxt = (TextView) headerView.findViewById(R.id.car_type_txt);

			addClickListener(headerView, new int[] { R.id.car_start_address_layout,
					R.id.car_end_address_layout, R.id.car_type_layout, R.id.car_query_submit_btn, });
			// The header is attached before setAdapter, which older ListView versions require.
			mListView.addHeaderView(headerView);
		}

		updateShowMode();
		addTextViewByIdAndStr(R.id.car_confrim_btn, type == 1 ? "下单" : "确定");
		mAdapter = new DriverAdapter(INSTANCE);
		mListView.setAdapter(mAdapter);
		// Initial rows come from the caller; for type 0 they are replaced once the query returns.
		mAdapter.fillNewData(AppUtil.toJsonArray(getIntentString("datas")));
		if (type == 0) {
			carType = AppUtil.toJsonObject(getIntentString("carType"));

			carTypes = new JSONArray();
			JSONObject obj = new JSONObject();
			addKeyValue2JsonObject(obj, "Value", "全部");
			carTypes.put(obj);

			// With no carType extra, the filter starts on the "all" entry.
			if (AppUtil.isNull(carType)) {
				carType = obj;
			}

			JSONArray objs = datas4AppDict("truckVType");
			for (int i = 0; objs != null && i < objs.length(); i++) {
				carTypes.put(objs.optJSONObject(i));
			}

			carTypeTxt.setText(carType == null ? "" : carType.optString("Value"));

			Bundle bundle = getIntent().getExtras();
			// A destination passed by the caller is shown in the header and used by the first
			// query.
			if (bundle != null && bundle.getSerializable("endLocation") != null) {
				endLocation = (LocationMode) bundle.getSerializable("endLocation");
				updateEndLocation();
			}
			// Runs the first nearby query with the filters prepared above.
			doTask();
		}
	}

	@Override
	@OnClick({ 2131230857, 2131230858 })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.car_end_address_layout:
			// Request code 301 is matched in onActivityResult to take the picked destination.
			open(AddressSelectT.class, 301, "pickMode", true);
			break;
		case R.id.car_type_layout: {
			// The picker preselects the current Key and reports its choice through dataChanged.
			WheelViewPicker picker = new WheelViewPicker(INSTANCE, this, carTypes, carType == null ? "" : carType.optString("Key"));
			picker.showAtLocation(findViewById(R.id.root_view), Gravity.BOTTOM, 0, 0);
		}
			break;
		case R.id.car_query_submit_btn:
			doTask();
			break;
		case R.id.car_confrim_btn:{
			
			if(type == 0 || type == 2){
				Intent data = new Intent();
				data.putStringArrayListExtra("carIds", selectCarIds);
				setResult(200, data);
				goBack();
			}else{
				Intent intent = new Intent(this, OrderPublishT.class);
				intent.putStringArrayListExtra("carIds", selectCarIds);
				// "cars" carries the JSON text of every current row, not only the selected ones.
				intent.putExtra("cars", "" + mAdapter.getDatas());
				startActivity(intent);
				finish();
				openTransition();
			}
		}
			break;
		case R.id.car_select_all_btn:
			selectAllMode = !selectAllMode;
			selectAllCar();
			break;
		}
	}

	/**
	 * Selecting all adds each row's UserId not already present; for example, 3 rows with one
	 * already picked adds the other two. Clearing empties the list; both paths redraw the rows.
	 */
	private void selectAllCar() {
		if (selectAllMode) {
			JSONArray datas = mAdapter.getDatas();
			for (int i = 0; datas != null && i < datas.length(); i++) {
				String id = datas.optJSONObject(i).optString("UserId");
				if (!selectCarIds.contains(id)) {
					selectCarIds.add(id);
				}
			}
		} else {
			selectCarIds.clear();
		}
		mAdapter.notifyDataSetChanged();
		updateSelectAllBtn();
	}

	private void updateSelectAllBtn() {
		addTextViewByIdAndStr(R.id.car_select_all_btn, selectAllMode ? "全不选" : "全选");
	}

	/**
	 * Forced false only when nothing is selected and true only when the count equals the adapter's
	 * count; anything in between keeps the previous mode.
	 */
	private void updateSelectAllMode() {
		if (selectCarIds.size() == 0) {
			selectAllMode = false;
		}
		if (selectCarIds.size() == mAdapter.getCount()) {
			selectAllMode = true;
		}
		updateSelectAllBtn();
	}

	@Override
	public void dataChanged(JSONObject data) {
		carType = data;
		carTypeTxt.setText(carType.optString("Value"));
	}

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		return HttpService.selectNeartruck(App.getLocation().getLatitude(),
				App.getLocation().getLongitude(), carType == null ? "" : carType.optString("Key"),
				endLocation == null ? "" : endLocation.provinceId,
				endLocation == null ? "" : endLocation.cityId,
				endLocation == null ? "" : endLocation.districtId);
	}

	@Override
	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);
		if (result == null) {
			// ERROR
			toast(DEFAULT_HTTP_ERROR);
		} else if (result.isSuccess()) {
			// SUCCESS
			JSONArray datas = AppUtil.toJsonObject((String) result.payload).optJSONArray(
					"TruckInfos");
			selectCarIds.clear();
			selectAllMode = false;
			updateSelectAllBtn();
			mAdapter.fillNewData(datas);
			initMapMarkers();
		} else {
			// FAIL
			toast(result.returnMsg);
		}
	}

	private void updateEndLocation() {
		endAddressTxt.setText(fromartShowAddress(endLocation));
	}

	/**
	 * Marker bitmap created in initMapView and recycled in onDestroy.
	 */
	private BitmapDescriptor icon;

	private void initMapView() {
		mMapView = (MapView) findViewById(R.id.mapview);

		mMapView.setVisibility(View.GONE);

		mBaiduMap = mMapView.getMap();

		// Starts at zoom 16. If a location fix exists it recenters at zoom 14; a latitude or
		// longitude of exactly 0 counts as no fix.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
		mBaiduMap.setMapStatus(msu);
		mBaiduMap.setBuildingsEnabled(true);
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setOnMarkerClickListener(this);
		icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_mapcar);

		if (App.getLocation().getLatitude() != 0 && App.getLocation().getLongitude() != 0) {
			LatLng point = new LatLng(App.getLocation().getLatitude(), App.getLocation()
					.getLongitude());
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(point, 14.0f));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (icon != null) {
			icon.recycle();
		}
	}

	/**
	 * Rebuilds all markers from the adapter rows, skipping rows with a zero Lat or Lng. Each
	 * marker's title holds the full row JSON, so onMarkerClick can rebuild the popup without a
	 * lookup. It runs only after a query, which only type 0 issues, so mBaiduMap is set.
	 */
	private void initMapMarkers() {
		mBaiduMap.clear();
		JSONArray datas = mAdapter.getDatas();
		for (int i = 0; datas != null && i < datas.length(); i++) {
			JSONObject data = datas.optJSONObject(i);

			if (data != null && data.optDouble("Lat") != 0 && data.optDouble("Lng") != 0) {
				LatLng point = new LatLng(data.optDouble("Lat"), data.optDouble("Lng"));

				OverlayOptions options = new MarkerOptions().position(point).icon(icon)
						.title(data.toString());
				mBaiduMap.addOverlay(options);
			}
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Builds a driver popup from the row JSON stored in the marker title. Tapping the popup
		// toggles that driver and redraws the list, so both views show the same selection.
		View v = inflateView(R.layout.driver_map_popview);

		TextView userNameTxt = ViewHolder.get(v, R.id.driver_name_txt);
		TextView carNumberTxt = ViewHolder.get(v, R.id.driver_car_number_txt);
		TextView carTypeTxt = ViewHolder.get(v, R.id.driver_car_type_txt);
		TextView carLongTxt = ViewHolder.get(v, R.id.driver_car_long_txt);
		TextView distanceTxt = ViewHolder.get(v, R.id.driver_distance_txt);
		TextView highScoreTxt = ViewHolder.get(v, R.id.driver_haoping_txt);
		TextView orderCountTxt = ViewHolder.get(v, R.id.driver_order_count_txt);
		final ImageView selectImg = ViewHolder.get(v, R.id.driver_select_img);
		MyButton telBtn = ViewHolder.get(v, R.id.driver_tel_btn);

		JSONObject each = AppUtil.toJsonObject(marker.getTitle());

		final String userId = each.optString("UserId");

		selectImg.setImageResource(selectCarIds.contains(userId) ? R.drawable.check_btn : R.drawable.check_empty_btn);

		userNameTxt.setText(each.optString("TruckName"));
		carNumberTxt.setText(each.optString("TruckNumber"));
		// The TruckType code is turned into its display name through the "truckVType" dictionary.
		String carMode = getValueByKey4Array(datas4AppDict("truckVType"),
				each.optString("TruckType"));
		carTypeTxt.setText(String.format("车型:%s", carMode));
		carLongTxt.setText(String.format("车长:%s", each.optString("TruckLength")));
		distanceTxt.setText(String.format("距离:%s", each.optString("Distance")));
		highScoreTxt.setText(String.format("好评数:%s", each.optString("HighScoreCount")));
		orderCountTxt.setText(String.format("成单数:%s", each.optString("TaskDealCount")));

		telBtn.setTag(each.optString("TruckMobile"));
		telBtn.setOnClickListener(telClickListener);

		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectCar(userId, selectImg);
				mAdapter.notifyDataSetChanged();
			}
		});

		LatLng ll = marker.getPosition();
		InfoWindow mInfoWindow = new InfoWindow(v, ll, -47);
		mBaiduMap.showInfoWindow(mInfoWindow);
		// Returning true marks the marker click as handled.
		return true;
	}

	/**
	 * Toggles one driver, updates the given check image directly, then recomputes select-all mode.
	 */
	private void selectCar(String userId, ImageView selectImg) {
		if (selectCarIds.contains(userId)) {
			selectCarIds.remove(userId);
		} else {
			selectCarIds.add(userId);
		}
		selectImg.setImageResource(selectCarIds.contains(userId) ? R.drawable.check_btn : R.drawable.check_empty_btn);
		updateSelectAllMode();
	}

	/**
	 * Rows are recycled, so getView rebinds every field and both listeners on each call instead of
	 * relying on earlier state.
	 */
	private class DriverAdapter extends JsonArrayAdapter {

		public DriverAdapter(Activity context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.nearby_driver_list_cell, null);
			}

			TextView userNameTxt = ViewHolder.get(convertView, R.id.driver_name_txt);
			TextView carNumberTxt = ViewHolder.get(convertView, R.id.driver_car_number_txt);
			TextView carTypeTxt = ViewHolder.get(convertView, R.id.driver_car_type_txt);
			TextView carLongTxt = ViewHolder.get(convertView, R.id.driver_car_long_txt);
			TextView distanceTxt = ViewHolder.get(convertView, R.id.driver_distance_txt);
			TextView highScoreTxt = ViewHolder.get(convertView, R.id.driver_haoping_txt);
			TextView orderCountTxt = ViewHolder.get(convertView, R.id.driver_order_count_txt);
			final ImageView selectImg = ViewHolder.get(convertView, R.id.driver_select_img);
			LinearLayout telLayout = ViewHolder.get(convertView, R.id.driver_tel_layout);

			JSONObject each = (JSONObject) getItem(position);

			final String userId = each.optString("UserId");

			selectImg.setImageResource(selectCarIds.contains(userId) ? R.drawable.check_btn : R.drawable.check_empty_btn);

			userNameTxt.setText(each.optString("TruckName"));
			carNumberTxt.setText(each.optString("TruckNumber"));
			String carMode = getValueByKey4Array(datas4AppDict("truckVType"),
					each.optString("TruckType"));
			carTypeTxt.setText(String.format("车型:%s", carMode));
			carLongTxt.setText(String.format("车长:%s", each.optString("TruckLength")));
			distanceTxt.setText(String.format("距离:%s", each.optString("Distance")));
			highScoreTxt.setText(String.format("好评数:%s", each.optString("HighScoreCount")));
			orderCountTxt.setText(String.format("成单数:%s", each.optString("TaskDealCount")));

			telLayout.setTag(each.optString("TruckMobile"));
			telLayout.setOnClickListener(telClickListener);

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// No notifyDataSetChanged is needed here, because selectCar already updates
					// this row's image.
					selectCar(userId, selectImg);
				}
			});
			return convertView;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == 200) {
			LocationMode l = (LocationMode) intent.getSerializableExtra("location");
			if (l != null) {
				switch (requestCode) {
				case 301:
					endLocation = l;
					updateEndLocation();
					break;
				}
			}
		}
	}
}
