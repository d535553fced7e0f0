/*
 * Converts any bean to a json-lib JSONObject and returns it wrapped in a one-element JSONArray.
 */
package com.sp.here.mode;

import java.util.ArrayList;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ToJson {
	public static JSONArray toJson(Object t) {
		ArrayList list = new ArrayList<>();
		list.add(JSONObject.fromObject(t));
		return JSONArray.fromObject(list);
	}
}
