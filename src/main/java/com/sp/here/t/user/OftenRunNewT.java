/*
 * Manages the user's frequent places, which come in two kinds shown in two lists: single cities
 * and routes with a start and end. Task 0 loads all entries, splits them on IsRoute, rebuilds one
 * or both lists depending on runType, and caches the raw payload in App. The adapters call delCity
 * and addCity. After a confirmation, deletion sends task 1. Adding opens a picker with request
 * code 0 or 1, and onActivityResult then sends task 2 (city) or task 3 (route) with the returned
 * City. Each successful change reloads through task 0.
 */
package com.sp.here.t.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.android.AppCc;
import com.android.util.AppUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.http.HttpResult;
import com.sp.here.mode.City;
import com.sp.here.mode.OftenRun;
import com.sp.here.mode.OftenRunType;
import com.sp.here.t.BaseT;
import com.sp.here.t.adapter.OftenRunCityAdapter;
import com.sp.here.t.siji.OftenRunCity;
import com.sp.here.util.CustomDialog;
import com.sp.here.util.Utility;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 常跑地页面
 */
public class OftenRunNewT extends BaseT implements OftenRunCityAdapter.CallBackListener{
	@ViewInject(R.id.user_often_run_city_listview)
	private ListView orCityListView;
	@ViewInject(R.id.user_often_run_route_listview)
	private ListView orRouteKListView;
	/**
	 * ID of the entry to delete; set only when the user confirms deletion.
	 */
	private String cityId = null;
	private OftenRunType orTypeCity = null;
	private OftenRunType orTypeRoute = null;
	private City city = null;
	/**
	 * -1 until the first add or delete, 0 for cities and 1 for routes. It decides which list a
	 * reload rebuilds and which word the delete message uses.
	 */
	private Integer runType = -1;
	private OftenRunCityAdapter orCityAdapter = null;
	private OftenRunCityAdapter orRouteAdapter = null;
	private final String TAG = "常跑地页面";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_often_run_list_new);
		initPosition();
		doTask(0);
		// Installs an empty list for each adapter not yet created.
		if (orCityAdapter == null) {
			  getCityListView(new ArrayList<OftenRun>());
		  }
		if (orRouteAdapter == null) {
			  getRouteListView(new ArrayList<OftenRun>());
		  }
	}

	/**
	 * Resets the shared position fields in AppCc; runs on creation and on each return from the
	 * picker.
	 */
	private void initPosition() {
		AppCc.oftenProPos = 0;
		AppCc.oftenProPosition = 0;
	}

	@OnClick({R.id.back_img})
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.back_img) {
			goBack();
		}
	}
	
	@Override
	public HttpResult doTask(int taskId, Object... data) throws Exception {
		if (0 == taskId)
			return HttpService.getUserLineList();
		else if (1 == taskId)
			return HttpService.deleteUserLine(cityId);
		else if (2 == taskId)
			return HttpService.addUserLine(city.getPid(), city.getCid(), "", "");
		else if (3 == taskId)
			return HttpService.addUserLine(city.getPid(), city.getCid(), city.getePid(), city.geteCid());
		return super.doTask(taskId, data);
	}
	
	@Override
	public void taskDone(int taskId, HttpResult result) {
		if (result == null) {
			toast(DEFAULT_HTTP_ERROR);
		} else if (result.isSuccess()) {
			if (taskId == 0) {
			  	  JSONArray arr = AppUtil.toJsonArray((String)result.payload);
			  	  List<OftenRun> cityOftenRun = new ArrayList<OftenRun>();
			  	  List<OftenRun> routeOftenRun = new ArrayList<OftenRun>();
			  	  for (int i=0; i<arr.length(); i++) {
			  		  try {
						JSONObject json = arr.getJSONObject(i);
						if (json.optBoolean("IsRoute")) {
							routeOftenRun.add(getOftenRun(json));
						} else {
							cityOftenRun.add(getOftenRun(json));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
			  	  }
			  	  // Example: after a route is deleted runType is 1, so only the route list is
			  	  // rebuilt; the first load with -1 fills both lists.
			  	  if (runType == -1) {
					getCityListView(cityOftenRun);
			  		getRouteListView(routeOftenRun);
				} else if (runType == 0) {
					getCityListView(cityOftenRun);
				} else {
					getRouteListView(routeOftenRun);
				}
			  	App.setOftenCity(result.payload.toString());
			  }else if (1 == taskId) {
				// Both the delete message and the reload depend on runType as set by delCity.
				toast("常跑"+(runType == 0 ? "城市":"线路")+"删除成功");
				doTask(0);
			} else if (2 == taskId) {
				toast("常跑城市添加成功");
				doTask(0);
			} else if (3 == taskId) {
				toast("常跑线路添加成功");
				doTask(0);
			}
		} else {
			toast(result.returnMsg);
		}
		// Base handling runs after this page's own handling.
		super.taskDone(taskId, result);
	}
	
	private void getCityListView(List<OftenRun> oC) {
		// orTypeCity keeps the current city list; addCity passes it to the picker. Each call
		// creates a new adapter.
		orTypeCity = new OftenRunType(oC, 0);
		orCityAdapter = new OftenRunCityAdapter(this, 0, oC, this);
		orCityListView.setAdapter(orCityAdapter);
		Utility.setListViewHeightBasedOnChildren(orCityListView);
	}
	
	private void getRouteListView(List<OftenRun> oR) {
		// orTypeRoute plays the same role for the route list.
		orTypeRoute = new OftenRunType(oR, 1);
		orRouteAdapter = new OftenRunCityAdapter(this, 1, oR, this);
		orRouteKListView.setAdapter(orRouteAdapter);
		 Utility.setListViewHeightBasedOnChildren(orRouteKListView);
	}

	/**
	 * Copies the entry's id and its start and end places; optString yields "" for missing keys, so
	 * city entries get empty end fields.
	 */
	private OftenRun getOftenRun(JSONObject json) {
	 	OftenRun orun = new OftenRun();
	 	orun.setId(json.optString("Id"));
	 	orun.setsProvince(json.optString("SProvince"));
	 	orun.setsCity(json.optString("SCity"));
	 	orun.seteProvince(json.optString("EProvince"));
	 	orun.seteCity(json.optString("ECity"));
		return orun;
	}

	@Override
	public void delCity(final String id, final Integer type) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage("你确定要清除当前常跑"+(type == 0 ? "城市":"线路")+"吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cityId = id;
				runType = type;
				doTask(1);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {		
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public void addCity(Integer type) {
		runType = type;
		if (type == 0) {
			open(OftenRunCity.class, 0, "OftenRunCity", orTypeCity);
		} else {
			open(OftenRunCity.class, 1, "OftenRunCity", orTypeRoute);
		}
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && !"".equals(data)) {
			initPosition();
			// The chosen place comes back in the "city" extra and is read by tasks 2 and 3.
			city = (City) data.getSerializableExtra("city");
			if (requestCode == 0){
				doTask(2);
			}else if (1 == requestCode) {
				doTask(3);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns with name "OftentRunT" and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back("name", "OftentRunT");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page analytics start and end pair with onPause under the same TAG.
		MobclickAgent.onPageStart(TAG); //统计页面
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG); //统计页面
		MobclickAgent.onPause(this);
	}
}
