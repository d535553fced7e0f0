/*
 * Shows the cities of one province, or the "推荐" list, as the right column of the city picker. The
 * City passed to newInstance is read back from the arguments. For a real province, a "全省" row is
 * put first. Picking a row completes that City, updates the six-entry search history, confirms the
 * positions used to restore the picker, returns the City with result code 200 and emits it to
 * React Native.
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

import com.android.AppCc;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.sp.here.R;
import com.sp.here.adapter.RightContentAdapter;
import com.sp.here.mode.Area;
import com.sp.here.mode.City;
import com.sp.here.t.rn.CommModule;
import com.sp.here.util.OnItemClickListener;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class StartRightFragment extends Fragment {
	/**
	 * Holds the City from the arguments, which is the one filled in and returned when a row is
	 * picked.
	 */
	private City city = new City();
	private final String TAG = "选择城市页面";

	/**
	 * The City travels in the arguments as a Serializable under "pcode", so a re-created fragment
	 * can read it again.
	 */
	public static Fragment newInstance(City city) {
		StartRightFragment fragment = new StartRightFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("pcode", city);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_right, container, false);
		Bundle bundle = getArguments();
		if (bundle != null) {
			final Intent intent = new Intent();
			city = (City) bundle.getSerializable("pcode");
			final List<Area> clist = city.getAreas();
			// "全省" lets the whole province be chosen. The check on the first row stops a second
			// "全省" from being inserted if the list already begins with one.
			if (StringUtils.isNotBlank(city.getProvice()) && !city.getProvice().equals("全国") && !city.getProvice().equals("推荐")) {
				if (clist != null && clist.size() > 0 && !clist.get(0).getName().equals("全省")) {
					clist.add(0, new Area("", "全省", "", city.getProvice()));
				}
			}
			ListView shengListView = view.findViewById(R.id.rightListView);
			final RightContentAdapter adapter = new RightContentAdapter(getActivity(), clist, new OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					Area areaTest = clist.get(position);
					String name = areaTest.getName();
					String[] split = name.split("-");
					city.setCity(split[0]);
					city.setCid(areaTest.getId());
					// In the recommend pane, rows with a blank id carry their own province name
					// and id, which replace the values of the pane.
					if (city.getProvice().equals("推荐") && StringUtils.isBlank(areaTest.getId())) {
						city.setProName(areaTest.getProName());
						city.setPid(areaTest.getProId());
					}

					// A row counts as already saved if its name, or its province name, equals the
					// city or the province of any history entry.
					if (AppCc.searchList.size() > 0) {
						boolean isNew = true;
						for (int i = 0; i < AppCc.searchList.size(); i++) {
							// This local shadows the field, which is why the field is reached
							// through StartRightFragment.this below.
							City city = AppCc.searchList.get(i);
							if (split[0].equals(city.getCity()) || split[0].equals(city.getProvice())
									|| (StringUtils.isNotBlank(areaTest.getProName()) && areaTest.getProName().equals(city.getProvice()))
									|| (StringUtils.isNotBlank(areaTest.getProName()) && areaTest.getProName().equals(city.getCity()))) {
								isNew = false;
								break;
							}
						}
						if (isNew) {
							// "全省" is stored as a province-only entry with an empty city id and
							// city name. Other rows are stored by id and city name.
							if (areaTest.getName().equals("全省")) {
								AppCc.searchList.add(new City(StartRightFragment.this.city.getPid(), "", StartRightFragment.this.city.getProvice(), ""));
							} else {
								AppCc.searchList.add(new City(areaTest.getId(), split[0]));
							}
						}
					} else {
						if (areaTest.getName().equals("全省")) {
							AppCc.searchList.add(new City(StartRightFragment.this.city.getPid(), "", StartRightFragment.this.city.getProvice(), ""));
						} else {
							AppCc.searchList.add(new City(areaTest.getId(), split[0]));
						}
					}
					if (AppCc.searchList.size() > 6) {
						AppCc.searchList.remove(0);
					}
					// Confirms the browsed province and records the picked row, so the next
					// opening reselects both.
					AppCc.sProPosition = AppCc.sProPos;
					AppCc.sCityPosition = position;
					intent.putExtra("city", city);
					getActivity().setResult(200, intent);
					getActivity().finish();
					if (CommModule.mContext != null) {
						AppCc.startCity = city;
						// Sends "province-pid-city-cid". For example, 广东 with id p1 and 广州 with id
						// c1 gives "广东-p1-广州-c1".
						CommModule.mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
								.emit("formStartAddress", city.getProvice() + "-" + city.getPid()
										+ "-" + city.getCity() + "-" + city.getCid());
					}
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);

				}
			});
			shengListView.setAdapter(adapter);
			shengListView.post(new Runnable() {
				@Override
				public void run() {
					// The stored city row is highlighted only when this pane shows the province it
					// was picked from. Otherwise that index would mark a row of another province.
					if (AppCc.sProPos == AppCc.sProPosition) {
						adapter.setSelectedPosition(AppCc.sCityPosition);
					}
				}
			});
		}


		return view;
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
