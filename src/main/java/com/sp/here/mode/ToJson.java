package com.sp.here.mode;

import java.util.ArrayList;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Uses net.sf.json, not the org.json classes used by TabMode and HttpResult.
 */
public class ToJson {
	public static JSONArray toJson(Object t) {
		JSONObject jsonObject = new JSONObject();
		jsonObject = JSONObject.fromObject(t);
		ArrayList list = new ArrayList<>();
		list.add(jsonObject);
		JSONArray jsonArray = new JSONArray();
		jsonArray=JSONArray.fromObject(list);
		return jsonArray;
	}
}
