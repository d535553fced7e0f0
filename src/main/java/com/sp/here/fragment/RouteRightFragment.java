/*
 * Shows the cities of the chosen destination province and returns the finished route. onCreateView
 * reads the City under "pcode" and lists its destination areas, adding a whole-province row first
 * when a start province is set. A click first checks every existing route for the same start and
 * destination. A match shows a toast; otherwise the destination city and id are set and the
 * activity finishes with code 200 and the city. A posted task highlights the first row when the
 * saved left index matches AppCc.oftenProPosition.
 */
package com.sp.here.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.AppCc;
import com.android.util.ToastUtil;
import com.sp.here.R;
import com.sp.here.adapter.OftenRightContentAdapter;
import com.sp.here.mode.Area;
import com.sp.here.mode.City;
import com.sp.here.mode.OftenRun;
import com.sp.here.util.OnItemClickListener;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class RouteRightFragment extends Fragment 
{
	/**
	 * Replaced by the argument city when arguments are present.
	 */
	private City city = new City();
	private final String TAG = "目的城市页面";

	public static Fragment newInstance(City city)
	{
		RouteRightFragment fragment = new RouteRightFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("pcode", city);

		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.layout_right, container, false);
		final Bundle arguments = getArguments();
		if (arguments != null) 
		{
			final Intent intent = new Intent();
			city = (City) arguments.getSerializable("pcode");
			final List<Area> clist = city.geteAreas();
			// Added only when the start province is set and the list is non-empty, and only if row
			// 0 is not already whole-province.
			if(StringUtils.isNotBlank(city.getProvice())){
				if(clist.size() > 0 && !clist.get(0).getName().equals("全省")){
					clist.add(0, new Area("","全省","",city.getProvice()));
				}
			}
			ListView listView = (ListView)view.findViewById(R.id.rightListView);
			final OftenRightContentAdapter adapter = new OftenRightContentAdapter(getActivity(), clist, new OnItemClickListener() {
				@Override
				public void onItemClick(View v, int position) {
					Area area = clist.get(position);
					String[] s = area.getName().split("-");
					
					boolean isSelected = false;
					// city must carry a non-null route list here, as the loop iterates it
					// directly.
					for(final OftenRun or : city.getOrList())
					{
						String sCity = or.getsCity();   //始发城市
						String sProvince = or.getsProvince();  //始发省份
						String eCity = or.geteCity();      //目的城市
						String eProvince = or.geteProvince();  //目的省份
						
						String providercity = city.getCity();   //始发城市
						String providerpro = city.getProvice();  //始发省份
						String alternatecity = s[0];             //目的城市
						String alternatepro = city.geteProvice();  //目的省份
						
						// A route is checked further only when both its start and destination
						// provinces equal the chosen ones.
						if(sProvince.equals(providerpro)
								&& eProvince.equals(alternatepro))
						{
							// Start side matches when the route's start city is blank and the
							// chosen city is its province or the whole-province row, or the chosen
							// whole-province name equals its start city, or its start city equals
							// its province, or it equals the chosen city.
							if((StringUtils.isBlank(sCity) && (sProvince.equals(providercity) || providercity.equals("全省"))) || 
									(providercity.equals("全省") && sCity.equals(providercity)) || sProvince.equals(sCity)
									|| sCity.equals(providercity)){
								// Same test for the destination with the clicked name. E.g. route
								// P1 with blank city to P2 city C, against start P1 whole-province
								// and destination C: both provinces match, the start passes on the
								// blank city, the destination passes on C, so it is a duplicate.
								if(StringUtils.isBlank(eCity) && (eProvince.equals(alternatecity) || alternatecity.equals("全省")) || 
										(alternatecity.equals("全省") && (eCity.equals(alternatecity))) || eProvince.equals(eCity)
										|| eCity.equals(alternatecity)){
									isSelected = true;
									break;
								}
							}
						}
					}
					if(isSelected) 
					{
						ToastUtil.centerToast(getActivity(), "已有相同的常跑路线,请重新选择");
						return;
					}
					
					// Destination fields are set only after the check passes, and code 200 returns
					// the whole route.
					city.seteCity(s[0]);
					city.seteCid(area.getId()); 
					intent.putExtra("city", city);
					getActivity().setResult(200, intent);
					getActivity().finish();  
					getActivity().overridePendingTransition(
							R.anim.slide_left_in, R.anim.slide_right_out);
				}
			});
			listView.setAdapter(adapter);
			listView.post(new Runnable() {
				@Override
				public void run() {
					// Highlights the first row only when the left index equals oftenProPosition.
					if(AppCc.oftenProPos == AppCc.oftenProPosition){
						adapter.setSelectedPosition(0);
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
		MobclickAgent.onPageStart(TAG); //统计页面
	}
}
