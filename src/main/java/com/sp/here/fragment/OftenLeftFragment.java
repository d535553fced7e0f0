/*
 * Lets the user pick a departure province from the shared area list in AppCc, skipping its first
 * two entries, and shows that province's cities in the right pane. Clicking a province fills city
 * with the part of its name before the first "-", its id and its sub-areas, records the index in
 * AppCc.oftenProPos, and swaps OftenRightFragment into rightContainer. newInstance returns one
 * shared static instance and stores the run type under "type". onCreateView copies that type and
 * its route list into city. A posted task then selects the first province on its own.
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
import com.sp.here.mode.OftenRunType;
import com.sp.here.util.OnItemClickListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class OftenLeftFragment extends Fragment 
{

	/**
	 * Shared instance returned by every newInstance call, so its fields and arguments carry over
	 * between uses.
	 */
	private static OftenLeftFragment leftFragment; 
	private List<Area> addressList = null;
	private City city = null;
	
	/**
	 * Page name reported to analytics in onResume and onPause.
	 */
	private final String TAG = "选择城市与出发城市页面";

    /**
     * When type is null the earlier arguments stay on the shared instance, so a previous type is
     * reused.
     */
    public static Fragment newInstance(OftenRunType type)
    {
		if(leftFragment == null) 
		{
			leftFragment = new OftenLeftFragment(); 
		}
		
		if(type != null){
			Bundle bundle = new Bundle();
			bundle.putSerializable("type", type);
			leftFragment.setArguments(bundle);
		}
		return leftFragment;
	}
    
    @Override
	public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		// Starts as an empty list so the adapter always gets a list. When the shared list has
		// entries, subList views indices 2 to the end without copying, e.g. 34 areas give 32 rows.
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
		// Copies the run type and existing routes into city so the right pane can choose between
		// adding a route and checking for a duplicate start.
		final Bundle arguments = getArguments();
		if(arguments != null){
			OftenRunType orlist = (OftenRunType) arguments.getSerializable("type");
			city.setType(orlist.getType());
			city.setOrList(orlist.getList());
		}
		final ContentAdapter adapter = new ContentAdapter(getActivity(), addressList, new OnItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				Area area =  addressList.get(position);
				if(area != null){
					// Only the text before the first "-" is kept, e.g. "A-B" gives "A".
					String[] s = area.getName().split("-");
					city.setProvice(s[0]);
					city.setPid(area.getId());
					city.setAreas(area.getSub());
					// OftenRightFragment compares this index with AppCc.oftenProPosition to decide
					// whether to highlight its first row.
					AppCc.oftenProPos = position;
					
					FragmentManager manager = getFragmentManager();
					FragmentTransaction transaction = manager.beginTransaction();
					transaction.replace(R.id.rightContainer, OftenRightFragment.newInstance(city));
					transaction.commit();
				}
			}
		});
		listView.setAdapter(adapter);
		
		// Runs after the view is set up and attached, selecting the first province and filling the
		// right pane without a click.
		listView.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				Area area =  addressList.get(0);
				String[] s = area.getName().split("-");
				if(area == null){
					return;
				}
				city.setProvice(s[0]);
				city.setPid(area.getId());
				city.setAreas(area.getSub());
				
				adapter.setSelectedPosition(0);
				FragmentManager manager = getFragmentManager(); 
				FragmentTransaction transaction = manager.beginTransaction(); 
				transaction.replace(R.id.rightContainer, OftenRightFragment.newInstance(city));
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
