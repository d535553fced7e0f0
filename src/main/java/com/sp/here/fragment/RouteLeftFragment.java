/*
 * Lets the user pick a destination province for a route whose start is already chosen, using the
 * shared area list in AppCc without its first two entries. newInstance returns one shared static
 * instance and always replaces its "city" argument. That city keeps its start fields; clicks set
 * only the destination province, id and sub-areas, then swap RouteRightFragment into
 * rightContainer. A posted task selects the first province on its own. Page time is reported to
 * analytics.
 */
package com.sp.here.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.AppCc;
import com.sp.here.R;
import com.sp.here.adapter.ContentAdapter;
import com.sp.here.mode.Area;
import com.sp.here.mode.City;
import com.sp.here.util.OnItemClickListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class RouteLeftFragment extends Fragment 
{

	/**
	 * Shared instance reused across calls; each call replaces its arguments.
	 */
	private static RouteLeftFragment leftFragment; 
	private List<Area> addressList = null;
	private City city = null;
	
	private final String TAG = "目的城市页面";

    /**
     * Always stores the given city, so each call carries the latest start selection.
     */
    public static Fragment newInstance(City city)
    {
		if(leftFragment == null) 
		{
			leftFragment = new RouteLeftFragment(); 
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("city", city);
		leftFragment.setArguments(bundle);
		return leftFragment;
	}
    
    @Override
	public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		// Empty list by default. Otherwise it is a view over the shared list from index 2, the
		// same rows as the departure screen.
		addressList = new ArrayList<Area>();
		city = new City();
		if(AppCc.addressList != null && AppCc.addressList.size()>0){
			addressList = AppCc.addressList.subList(2, AppCc.addressList.size());
		}
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.layout_left, container, false);
		ListView listView = (ListView)view.findViewById(R.id.leftListView);
		listView.setSelection(1); 
		final Bundle arguments = getArguments();
		// The argument city keeps its start fields and route list; a blank City is used when there
		// are no arguments.
		if(arguments != null){
			city = (City) arguments.getSerializable("city");
		}else{
			city = new City();
		}
		
		final ContentAdapter adapter = new ContentAdapter(getActivity(), addressList, new OnItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				Area area =  addressList.get(position);
				if(area != null){
					String[] s = area.getName().split("-");
					// Only destination fields change, so the start selection survives. oftenProPos
					// is the same static field the departure screens use for first-row
					// highlighting.
					city.seteProvice(s[0]);
					city.setePid(area.getId());
					city.seteAreas(area.getSub());
					AppCc.oftenProPos = position;
					
					FragmentManager manager = getFragmentManager();
					FragmentTransaction transaction = manager.beginTransaction();
					transaction.replace(R.id.rightContainer, RouteRightFragment.newInstance(city));
					transaction.commit();
				}
			}
		});
		listView.setAdapter(adapter);
		
		// Runs after the view is set up and attached, selecting the first destination province and
		// filling the right pane without a click.
		listView.post(new Runnable() {
			@Override
			public void run() {
				Area area =  addressList.get(0);
				String[] s = area.getName().split("-");
				if(area == null){
					return;
				}
				city.seteProvice(s[0]);
				city.setePid(area.getId());
				city.seteAreas(area.getSub());
				adapter.setSelectedPosition(0);
				
				FragmentManager manager = getFragmentManager(); //获取FragmentManager
				FragmentTransaction transaction = manager.beginTransaction(); //开启一个fragment事务
				transaction.replace(R.id.rightContainer, RouteRightFragment.newInstance(city));//使用另一个fragment替换当前的
				transaction.commit();
			}
		});
		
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
