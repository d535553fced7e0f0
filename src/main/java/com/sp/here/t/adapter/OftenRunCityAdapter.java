/*
 * Fills a grid of exactly six cells from a list of OftenRun entries: each cell shows either a
 * stored entry or an empty add slot. For type 0 a filled cell shows the start city, or the start
 * province when the city is blank. For any other type it shows a start-end route. Filled cells
 * show a delete button tagged with the entry's id, and empty cells make the text clickable. Both
 * kinds of click go through onClick to the CallBackListener together with the type, so one
 * listener can tell the adapters apart.
 */
package com.sp.here.t.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.util.ViewHolder;
import com.sp.here.R;
import com.sp.here.mode.OftenRun;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class OftenRunCityAdapter extends BaseAdapter implements View.OnClickListener {

	private List<OftenRun> cityList = null;
	private Context context;
	private Integer type;//0-常驻地，1-常跑的线路
	private CallBackListener listener;
	
	public OftenRunCityAdapter(Context context, Integer type,
			List<OftenRun> cityList,CallBackListener listener) {
		this.context = context;
		this.type = type;
		this.cityList = cityList;
		this.listener = listener;
	}
	
	@Override
	public int getCount() {
		// The count is fixed at six, so positions past the end of cityList become empty slots, and
		// entries beyond the sixth are never shown.
		return 6;
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the list size return the empty-string literal instead of null;
		// getView detects empty slots by comparing against that same literal.
		if (position + 1 > cityList.size()) {
			return "";
		}
		return cityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.user_often_run_city_item, null);
		}

		TextView tv = (TextView) ViewHolder
				.get(convertView, R.id.user_often_run_city_tv);
		TextView imgDel = (TextView) ViewHolder
				.get(convertView, R.id.user_often_run_city_clear_tv);

		if (getItem(position) != "") {
			OftenRun oftenRun = (OftenRun) getItem(position);
			if(type == 0){//常驻地
				if (StringUtils.isBlank(oftenRun.getsCity())) {
					tv.setText(oftenRun.getsProvince());
				} else {
					tv.setText(oftenRun.getsCity());
				}
			}else{//常跑的线路
				// The end side falls back the same way as the start: sCity blank, sProvince "A"
				// and eCity "B" give "A-B".
				StringBuilder sb = new StringBuilder();
				if (StringUtils.isBlank(oftenRun.getsCity())) {
					sb.append(oftenRun.getsProvince());
					sb.append("-");
				} else {
					sb.append(oftenRun.getsCity());
					sb.append("-");
				}
				if (StringUtils.isBlank(oftenRun.geteCity())) {
					sb.append(oftenRun.geteProvince());
				} else {
					sb.append(oftenRun.geteCity());
				}
				tv.setText(sb.toString());
			}
			
			tv.setTextColor(0xff333333);
			tv.setBackgroundResource(R.drawable.user_often_city_txt_bg);
			// Filled cells disable the text so that only the delete button reacts.
			tv.setEnabled(false);
			imgDel.setVisibility(View.VISIBLE);
			imgDel.setOnClickListener(this);
			// The tag carries the entry id, which onClick reads back and passes to delCity.
			imgDel.setTag(oftenRun.getId());
		} else {
			
			// Only route slots get prompt text here.
			if(type == 1){//常跑的线路				
				tv.setText("添加常跑线路");
			}			
			imgDel.setVisibility(View.GONE);
			tv.setOnClickListener(this);
			tv.setEnabled(true);
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view id, because this adapter is the click listener for both the delete
		// button and the text.
		if(v.getId() == R.id.user_often_run_city_clear_tv){			
			final String id = (String) v.getTag();
			if(listener != null){
				listener.delCity(id, type);
			}
		}else if(v.getId() == R.id.user_often_run_city_tv){			
			if(listener != null){
				listener.addCity(type);
			}
		}
	}

	public interface  CallBackListener {
		
		/**
		 * 删除城市
		 * @param id
		 * @param type
		 */
		void delCity(String id, Integer type);
		
		/**
		 * 添加城市
		 */
		void addCity(Integer type);
	}
}
