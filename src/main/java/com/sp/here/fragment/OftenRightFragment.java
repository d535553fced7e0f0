/*
 * Shows the cities of the chosen departure province, adding a whole-province row first, and
 * handles the final choice. A click stores the city name and id in city. Type 1 opens a confirm
 * dialog, then OftenRunRoute with request code 1. onActivityResult copies this screen's start
 * fields onto the returned City and finishes with result 200. Any other type checks the choice
 * against existing routes' start points and either shows a toast or finishes with result 200 and
 * the city. Page time is reported to analytics in onResume and onPause.
 */
package com.sp.here.fragment;

import android.content.DialogInterface;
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
import com.sp.here.t.siji.OftenRunRoute;
import com.sp.here.util.CustomDialog;
import com.sp.here.util.OnItemClickListener;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class OftenRightFragment extends Fragment 
{
	/**
	 * Set from the "pcode" argument in onCreateView; popDialog and onActivityResult read it, so
	 * they need onCreateView to have run with arguments.
	 */
	private City city = null;
	
	private final String TAG = "选择城市与出发城市页面";

	/**
	 * Creates a new instance on each call, unlike the left pane, and stores the city under
	 * "pcode".
	 */
	public static Fragment newInstance(City city)
	{
		OftenRightFragment fragment = new OftenRightFragment();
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
			// One intent per view, shared by every click; each click puts the latest city into it.
			final Intent intent = new Intent();
			city = (City) arguments.getSerializable("pcode");
			final List<Area> clist = city.getAreas();
			// Only when a province is known and the list is non-empty, a whole-province row is put
			// first. Its last field is the province name. The row-0 check stops a second one being
			// added when the list already starts with it.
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
					city.setCity(s[0]);
					city.setCid(area.getId()); 
					intent.putExtra("city", city);
					// After this reset, right panes highlight their first row only while the left
					// pane's selected index is 0.
					AppCc.oftenProPosition = 0;
					boolean isSelected = false;
					// Type 1 does not return here; the result is sent from onActivityResult after
					// the route screen answers.
					if(city.getType() == 1)
					{
						//增加常跑路线
						popDialog();
					}
					else
					{
						if(city.getOrList() != null){
							// A route counts as taken when the chosen name equals its start city
							// or start province. It also counts when the whole-province row is
							// chosen, its start province equals this province, and its start city
							// is blank or equals that province. E.g. choosing the whole-province
							// row of P matches a route from P with a blank start city.
							for(OftenRun or : city.getOrList())
							{
								//判断出发城市是否重复
								if(s[0].equals(or.getsCity()) || s[0].equals(or.getsProvince()) 
										|| s[0].equals("全省") && (city.getProvice().equals(or.getsProvince())) 
										&&(StringUtils.isBlank(or.getsCity()) || or.getsCity().equals(or.getsProvince())))
								{
									isSelected = true;
									break;
								}
							}
							if(isSelected) 
							{
								ToastUtil.centerToast(getActivity(), "已有相同的城市了,请重新选择");
								return;
							}
						}
						
						// Hands code 200 and the city extra back to the calling activity.
						// closeTransition follows finish so the animation applies to this exit.
						getActivity().setResult(200, intent);
						getActivity().finish();
						closeTransition();
					}
				}
			});
			listView.setAdapter(adapter);
			listView.post(new Runnable() {
				@Override
				public void run() {
					if(AppCc.oftenProPos == AppCc.oftenProPosition){
						adapter.setSelectedPosition(0);
					}
				}
			});   
		}
		return view;
	}
	
	/**
	 * Confirming opens OftenRunRoute with city as "Route" and request code 1. Cancelling only
	 * closes the dialog and leaves this screen open.
	 */
	private void popDialog() { 
        final CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setMessage("请继续添加目的城市");
        
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            @Override 
            public void onClick(DialogInterface dialog, int which) { 
            	dialog.dismiss();
  			    Intent intent = new Intent(getActivity(), OftenRunRoute.class);
  			    intent.putExtra("Route", city);
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult.
                startActivityForResult(intent ,1);
                openTransition(); 
            } 
        });
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);  
		// Any non-null returned intent is handled; the result code is not checked.
		if (intent != null && !"".equals(intent)) {
			City city1 = (City) intent.getSerializableExtra("city");
			// The returned City carries the destination, and the start province and city from this
			// screen are written over it so the caller gets a whole route.
			city1.setPid(city.getPid());
			city1.setProvice(city.getProvice());
			city1.setCid(city.getCid());
			city1.setCity(city.getCity());
			// Only the request from popDialog ends this screen with code 200 and the merged city.
			if (requestCode == 1) {
				//返回主页面
				Intent i = new Intent();
				i.putExtra("city", city1);
				getActivity().setResult(200, i);
				getActivity().finish();  
				closeTransition();
			} 
		}
	}
	 
	// 关闭动画
  	public void closeTransition() {
  		// Slides in from the left and out to the right, the reverse of openTransition.
  		this.getActivity().overridePendingTransition(
  				R.anim.slide_left_in, R.anim.slide_right_out);
  	} 
  	
  	//打开动画
  	public void openTransition(){
  		getActivity().overridePendingTransition(
				R.anim.slide_right_in, R.anim.slide_left_out);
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
