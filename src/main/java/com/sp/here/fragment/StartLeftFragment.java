/*
 * Builds the province column of a city picker and hands each chosen province's cities to
 * StartRightFragment in R.id.rightContainer. onCreate builds the "推荐" list from the current
 * location, the often-used cities and the shared search history. A tap on "全国" ends the picker at
 * once with result code 200 and records that choice in the history. A tap on any other entry fills
 * the shared city field and swaps in a new right pane. After layout, the province stored in
 * AppCc.sProPosition is reopened.
 */
package com.sp.here.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.amap.api.location.AMapLocation;
import com.android.AppCc;
import com.android.util.AppUtil;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.adapter.ContentAdapter;
import com.sp.here.mode.Area;
import com.sp.here.mode.City;
import com.sp.here.mode.ProCity;
import com.sp.here.t.rn.CommModule;
import com.sp.here.util.OnItemClickListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Left pane of the city picker. It lists the entries of AppCc.addressList; tapping one shows its
 * cities in R.id.rightContainer through StartRightFragment, except "全国", which returns at
 * once.
 */
public class StartLeftFragment extends Fragment {
	/**
	 * Points at the shared AppCc.addressList after onCreate, so positions in this list are the
	 * positions stored in AppCc.
	 */
	private List<Area> addressList = null;
	/**
	 * Rows of the "推荐" pane: header rows with an empty id, each followed by its matched cities.
	 */
	private List<Area> tuiJianList = null;
	/**
	 * One City object reused for every right pane opened here, overwritten before each fragment
	 * replace.
	 */
	private City city = null;
	private Area recommendArea = null;
	private final String TAG = "选择城市页面";

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addressList = new ArrayList<>();
		tuiJianList = new ArrayList<>();
		city = new City();
		recommendArea = new Area();

		JSONArray urlArray = AppUtil.toJsonArray(App.getOftenCity());
		addressList = AppCc.addressList;
		List<ProCity> proCities = new ArrayList<>();
		if (!"".equals(urlArray) && !"null".equals(urlArray)) {
			for (int i = 0; i < urlArray.length(); i++) {
				JSONObject jobje = urlArray.optJSONObject(i);
				// Entries flagged IsRoute are left out of the often-used cities.
				if (!jobje.optBoolean("IsRoute")) {
					proCities.add(new ProCity(jobje.optString("SProvince"), jobje.optString("SCity")));
				}
			}
		}
		tuiJianList = initData(addressList, proCities);
	}

	private List<Area> initData(List<Area> addressList, List<ProCity> proCities) {
		List<Area> recommend = new ArrayList<>();
		recommend.add(new Area("", "当前位置"));

		initLocation(addressList, recommend);

		recommend.add(new Area("", "常跑城市"));
		// The outer loop runs over addressList, so often-used cities appear in province-list
		// order, not in saved order. A name such as "全国-quanguo" is compared by its part before
		// the first "-", here "全国". A city saved twice is added twice.
		for (Area areaTest : addressList) {
			String provName = areaTest.getName().split("-")[0];
			for (int i = 0; i < proCities.size(); i++) {
				ProCity proCity = proCities.get(i);
				if (proCity.getPro().equals(provName)) {
					for (Area a : areaTest.getSub()) {
						String cityName = a.getName().split("-")[0];
						if (proCity.getCity().equals(cityName)) {
							recommend.add(new Area(a.getId(), proCity.getCity()));
							break;
						}
					}
				}
			}
		}

		recommend.add(new Area("", "搜索记录"));
		initSearch(recommend);
		return recommend;
	}

	/**
	 * Turns each history City into an Area carrying its city id and name plus province id and
	 * name. Province-only entries keep an empty city id.
	 */
	private void initSearch(List<Area> recommend) {
		if (AppCc.searchList.size() > 0) {
			for (int i = 0; i < AppCc.searchList.size(); i++) {
				City city = AppCc.searchList.get(i);
				recommend.add(new Area(city.getCid(), city.getCity(), city.getPid(), city.getProvice()));
			}
		}
	}

	/**
	 * Adds the located city to east when its province and city match an entry of center. Suffixes
	 * are cut at "省" or "市": "广东省" gives "广东" and "广州市" gives "广州". A province with neither
	 * suffix, or a city without "市", becomes "" and nothing is added.
	 */
	private void initLocation(List<Area> center, List<Area> east) {
		AMapLocation location = App.getGdLocation();
		String city = location.getCity();
		String pro = location.getProvince();

		if (pro != null) {
			if (pro.contains("省")) {
				pro = pro.substring(0, pro.indexOf("省"));
			} else if (pro.contains("市")) {
				pro = pro.substring(0, pro.indexOf("市"));
			} else {
				pro = "";
			}
		} else {
			pro = "";
		}

		if (city != null && city.contains("市")) {
			city = city.substring(0, city.indexOf("市"));
		} else {
			city = "";
		}
		for (Area areaTest : center) {
			String province = areaTest.getName().split("-")[0];
			if (province.equals(pro)) {
				for (Area c : areaTest.getSub()) {
					String cit = c.getName().split("-")[0];
					if (cit.equals(city)) {
						east.add(new Area(c.getId(), city));
						break;
					}
				}
			}
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_left, container, false);
		ListView mLeftListView = view.findViewById(R.id.leftListView);
		mLeftListView.setSelection(AppCc.sProPosition);
		final ContentAdapter adapter = new ContentAdapter(getActivity(), addressList, new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Names are split on "-" and only the first part is compared.
				Area areaTest = addressList.get(position);
				if (areaTest != null) {
					String name = areaTest.getName();
					String[] split = name.split("-");
					if (split[0].equals("全国")) {
						Intent intent = new Intent();
						final City c = new City("", "全国-quanguo");
						intent.putExtra("city", c);
						getActivity().setResult(200, intent);
						getActivity().finish();
						// The "全国---" payload keeps the same four "-"-separated fields as the
						// right pane's event, with the last three empty.
						if (CommModule.mContext != null) {
							AppCc.startCity = new City("", "", "全国", "全国");
							CommModule.mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
									.emit("formStartAddress", "全国" + "---");
						}
						getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
						// Resets the stored province and city positions, so the next picker opens
						// at the top of both lists.
						AppCc.sProPos = position;
						AppCc.sProPosition = 0;
						AppCc.sCityPosition = 0;
						// A history entry is added only when no entry has the city name "全国".
						if (AppCc.searchList.size() > 0) {
							boolean isNew = true;
							for (int i = 0; i < AppCc.searchList.size(); i++) {
								City city = AppCc.searchList.get(i);
								if (split[0].equals(city.getCity())) {
									isNew = false;
									break;
								}
							}
							if (isNew) {
								AppCc.searchList.add(new City("", "全国"));
							}
						} else {
							AppCc.searchList.add(new City("", "全国"));
						}
						// History is capped at six by dropping the oldest entry. Each tap adds at
						// most one, so one removal is enough.
						if (AppCc.searchList.size() > 6) {
							AppCc.searchList.remove(0);
						}
						return;
					} else if (split[0].equals("推荐")) {
						recommendArea.setSub(tuiJianList);
						city.setProvice(split[0]);
						city.setPid("");
						city.setAreas(recommendArea.getSub());
					} else {
						city.setProvice(split[0]);
						city.setPid(areaTest.getId());
						city.setAreas(areaTest.getSub());
					}
					// sProPos only records the province being browsed. sProPosition changes only
					// after a city is picked in the right pane, so backing out keeps the last
					// confirmed province.
					AppCc.sProPos = position;
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.replace(R.id.rightContainer, StartRightFragment.newInstance(city));
					fragmentTransaction.commit();
				}
			}
		});
		mLeftListView.setAdapter(adapter);

		// Posted so that it runs after the list is attached. It highlights the stored province and
		// opens its cities without a tap.
		mLeftListView.post(new Runnable() {
			@Override
			public void run() {
				if (addressList == null || addressList.size() == 0) {
					return;
				}
				Area areaTest = addressList.get(AppCc.sProPosition);
				String[] split = areaTest.getName().split("-");
				if (areaTest == null) {
					return;
				}
				if (split[0].equals("推荐")) {
					recommendArea.setSub(tuiJianList);
					city.setProvice(split[0]);
					city.setPid("");
					city.setAreas(recommendArea.getSub());
				} else {
					city.setProvice(split[0]);
					city.setPid(areaTest.getId());
					city.setAreas(areaTest.getSub());
				}
				adapter.setSelectedPosition(AppCc.sProPosition);
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.rightContainer, StartRightFragment.newInstance(city));
				fragmentTransaction.commit();
			}
		});
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		tuiJianList = null;
		tuiJianList = new ArrayList<>();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}
}
