package com.sp.here.core;

import com.sp.here.App;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * 地址数据与校验: lookups in the area tree of assets/area.json (the file AppCc.addressList is read
 * from: provinces with name "中文-pinyin", id and sub cities). Entries with a blank id ("推荐",
 * "全国") are picker shortcuts, not provinces.
 */
public class AppService {

	private static JSONArray areas;

	private static JSONArray getAreas() {
		if (areas == null) {
			try {
				InputStream in = App.getInstance().getAssets().open("area.json");
				areas = new JSONArray(IOUtils.toString(in, "UTF-8"));
				in.close();
			} catch (IOException | JSONException e) {
				e.printStackTrace();
				areas = new JSONArray();
			}
		}
		return areas;
	}

	/** The Chinese part of a name, before the first "-". */
	private static String showName(JSONObject item) {
		return StringUtils.substringBefore(item.optString("name"), "-");
	}

	/** A null letter matches all; otherwise the pinyin after "-" must start with it. */
	private static boolean matchLetter(JSONObject item, String letter) {
		return letter == null || StringUtils.startsWithIgnoreCase(StringUtils.substringAfter(item.optString("name"), "-"), letter);
	}

	/**
	 * 按首字母取省份, null 取全部
	 */
	public static JSONArray getProvincesByLetter(String letter) {
		JSONArray result = new JSONArray();
		JSONArray all = getAreas();
		for (int i = 0; i < all.length(); i++) {
			JSONObject item = all.optJSONObject(i);
			if (StringUtils.isNotBlank(item.optString("id")) && matchLetter(item, letter)) {
				result.put(item);
			}
		}
		return result;
	}

	/**
	 * 按名称取省份, null when there is none
	 */
	public static JSONObject getProvinceByName(String name) {
		JSONArray all = getAreas();
		for (int i = 0; i < all.length(); i++) {
			JSONObject item = all.optJSONObject(i);
			if (StringUtils.isNotBlank(item.optString("id")) && StringUtils.equals(showName(item), name)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * 按名称取下级 (a city of a province, or a district of a city)
	 */
	public static JSONObject getSubItemByParentName(JSONObject parent, String name) {
		JSONArray subs = parent == null ? null : parent.optJSONArray("sub");
		for (int i = 0; subs != null && i < subs.length(); i++) {
			JSONObject item = subs.optJSONObject(i);
			if (StringUtils.equals(showName(item), name)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * 按首字母取下级, null 取全部. A parent without "sub" gives an empty array.
	 */
	public static JSONArray getSubItemsByParentAndLetter(JSONObject parent, String letter) {
		JSONArray result = new JSONArray();
		JSONArray subs = parent == null ? null : parent.optJSONArray("sub");
		for (int i = 0; subs != null && i < subs.length(); i++) {
			JSONObject item = subs.optJSONObject(i);
			if (matchLetter(item, letter)) {
				result.put(item);
			}
		}
		return result;
	}

	/**
	 * 直辖市: the city is the province itself
	 */
	public static boolean isMunicipality(String city) {
		String[] municipalities = {"北京", "上海", "天津", "重庆"};
		for (String m : municipalities) {
			if (StringUtils.startsWith(city, m)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 手机号: 11 digits starting with 1
	 */
	public static boolean isMobile(String mobile) {
		return mobile != null && mobile.matches("^1\\d{10}$");
	}

	/**
	 * 密码校验 (6-12 位, as SettingPasswordT asks): the error text, or null when valid
	 */
	public static String passwordValid(String pwd) {
		if (StringUtils.isBlank(pwd)) {
			return "请输入密码";
		}
		if (pwd.replaceAll(" ", "").length() < 6 || pwd.length() > 12) {
			return "请输入6-12位密码";
		}
		return null;
	}

	/**
	 * 货源状态 (TaskStatus) 的显示文字; an unknown key is shown as it is
	 */
	public static String getTaskStatusByKey(String key) {
		if ("Publish".equals(key)) {
			return "发布中";
		} else if ("Snatch".equals(key)) {
			return "已抢单";
		} else if ("Deal".equals(key)) {
			return "已交易";
		} else if ("Sign".equals(key)) {
			return "已签收";
		} else if ("Confirm".equals(key)) {
			return "已确认";
		} else if ("Cancel".equals(key)) {
			return "已撤销";
		}
		return key;
	}

}
