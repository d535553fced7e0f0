package com.sp.here.t.siji;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.android.AppCc;
import com.android.util.AppUtil;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.adapter.ContentAdapter;
import com.sp.here.adapter.EndRightContentAdapter;
import com.sp.here.mode.Area;
import com.sp.here.mode.City;
import com.sp.here.t.BaseT;
import com.sp.here.util.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 目的地选择页面：左边省份（AppCc.addressList），右边城市（EndRightContentAdapter）。
 * "全国" 直接返回，"推荐" 列出当前位置、常跑城市和搜索记录，与出发地页面相同。
 * 选中的城市以 200 和 "city" 返回给 OrderLT。
 */
public class EndRunCity extends BaseT {

	private List<Area> addressList;
	private ListView rightListView;
	private City city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.run_city);
		addTextViewByIdAndStr(R.id.run_city_title_tv, "目的地");
		getLayoutInflater().inflate(R.layout.layout_left, (ViewGroup) findViewById(R.id.leftContainer));
		getLayoutInflater().inflate(R.layout.layout_right, (ViewGroup) findViewById(R.id.rightContainer));
		ListView leftListView = (ListView) findViewById(R.id.leftListView);
		rightListView = (ListView) findViewById(R.id.rightListView);
		addressList = AppCc.addressList;
		leftListView.setAdapter(new ContentAdapter(this, addressList, new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// EndRightContentAdapter 在 eProPos 为 1（推荐）时给当前位置加箭头
				AppCc.eProPos = position;
				showCities(addressList.get(position));
			}
		}));
	}

	private void showCities(Area areaTest) {
		String[] split = areaTest.getName().split("-");
		if ("全国".equals(split[0])) {
			back("city", new City("", "全国-quanguo"));
			return;
		}
		city = new City();
		city.setProvice(split[0]);
		final List<Area> clist;
		if ("推荐".equals(split[0])) {
			clist = recommend();
		} else {
			city.setPid(areaTest.getId());
			clist = areaTest.getSub();
			// 省份前加 "全省"，与出发地一样只加一次
			if (clist.size() > 0 && !clist.get(0).getName().equals("全省")) {
				clist.add(0, new Area("", "全省", "", split[0]));
			}
		}
		rightListView.setAdapter(new EndRightContentAdapter(this, clist, new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				Area area = clist.get(position);
				city.setCity(area.getName().split("-")[0]);
				city.setCid(area.getId());
				// 推荐里的省份记录没有城市 id，省份取自记录本身
				if ("推荐".equals(city.getProvice()) && StringUtils.isBlank(area.getId())) {
					city.setProName(area.getProName());
					city.setPid(area.getProId());
				}
				back("city", city);
			}
		}));
	}

	/**
	 * 推荐：当前位置、常跑城市、搜索记录，各以一个标题行开头（标题行 id 为空）。
	 */
	private List<Area> recommend() {
		List<Area> recommend = new ArrayList<>();
		recommend.add(new Area("", "当前位置"));
		AMapLocation location = App.getGdLocation();
		String pro = location.getProvince() == null ? "" : location.getProvince();
		pro = pro.contains("省") ? pro.substring(0, pro.indexOf("省")) : pro.contains("市") ? pro.substring(0, pro.indexOf("市")) : "";
		String located = location.getCity() != null && location.getCity().contains("市")
				? location.getCity().substring(0, location.getCity().indexOf("市")) : "";
		for (Area areaTest : addressList) {
			if (areaTest.getName().split("-")[0].equals(pro)) {
				for (Area c : areaTest.getSub()) {
					if (c.getName().split("-")[0].equals(located)) {
						recommend.add(new Area(c.getId(), located));
						break;
					}
				}
			}
		}

		recommend.add(new Area("", "常跑城市"));
		JSONArray oftenArray = AppUtil.toJsonArray(App.getOftenCity());
		for (Area areaTest : addressList) {
			for (int i = 0; oftenArray != null && i < oftenArray.length(); i++) {
				JSONObject often = oftenArray.optJSONObject(i);
				// 常跑线路（IsRoute）不算常跑城市
				if (!often.optBoolean("IsRoute") && often.optString("SProvince").equals(areaTest.getName().split("-")[0])) {
					for (Area c : areaTest.getSub()) {
						if (often.optString("SCity").equals(c.getName().split("-")[0])) {
							recommend.add(new Area(c.getId(), often.optString("SCity")));
							break;
						}
					}
				}
			}
		}

		recommend.add(new Area("", "搜索记录"));
		for (City c : AppCc.searchList) {
			recommend.add(new Area(c.getCid(), c.getCity(), c.getPid(), c.getProvice()));
		}
		return recommend;
	}

	@OnClick({ R.id.back_img })
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.back_img) {
			goBack();
		}
	}
}
