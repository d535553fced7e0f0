/*
 * Turns a raw server response string into a result holding a return code, message and payload.
 * createWith parses the text as JSON and hands it to the private constructor. Blank or unparseable
 * text takes the same path as a null object and yields code 404, which isTimeout reports. A
 * RetCode of 0 counts as success.
 */
package com.sp.here.http;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class HttpResult {

	public static final int TimeOutCode = 404;

	public final Object payload;
	public final int returnCode;
	public Object onlyPayLoad;
	public String returnMsg = "访问失败,请稍后再试";

	public boolean isTimeout() {
		return returnCode == TimeOutCode;
	}

	private HttpResult(JSONObject jsonObject) {
		if (jsonObject == null) {
			returnCode = TimeOutCode;
			payload = null;
		} else {
			// optInt gives 0 when RetCode is absent or not numeric, so such a reply counts as
			// success.
			returnCode = jsonObject.optInt("RetCode");
			returnMsg = jsonObject.optString("RetMsg");
			if (isSuccess()) {
				if (StringUtils
						.isNotBlank(jsonObject.optString("Data"))) {
					payload = jsonObject.optString("Data");
				} else {
					payload = jsonObject;
				}
				onlyPayLoad = jsonObject;
			} else {
				// Code 120 keeps the Data string as payload even though the call failed; other
				// failure codes leave payload null.
				if (returnCode == 120) {
					payload = jsonObject.optString("Data");
				} else {
					payload = null;
				}
			}
		}
	}

	public static HttpResult createWith(String s) {
		if (StringUtils.isBlank(s)) {
			return new HttpResult(null);
		}
		try {
			JSONObject jsonObject = new JSONObject(s);
			return new HttpResult(jsonObject);
		} catch (JSONException e) {
			return new HttpResult(null);
		}
	}

	public boolean isSuccess() {
		return returnCode == 0;
	}
}
