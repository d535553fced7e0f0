package com.android.util;

import android.content.res.ColorStateList;

import androidx.core.content.ContextCompat;

import com.android.AppCc;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON/资源工具
 */
public class AppUtil
{
	/**
	 * 字符串转JSONObject，为空或无法解析时返回null
	 */
	public static JSONObject toJsonObject(String s)
	{
		if (StringUtils.isBlank(s))
		{
			return null;
		}
		try
		{
			return new JSONObject(s);
		} catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * 字符串转JSONArray，为空或无法解析时返回空数组
	 */
	public static JSONArray toJsonArray(String s)
	{
		if (StringUtils.isBlank(s))
		{
			return new JSONArray();
		}
		try
		{
			return new JSONArray(s);
		} catch (Exception e)
		{
			return new JSONArray();
		}
	}

	/**
	 * null、空白字符串、空的JSONObject/JSONArray都算空
	 */
	public static boolean isNull(Object obj)
	{
		if (obj == null)
		{
			return true;
		}
		if (obj instanceof String)
		{
			return StringUtils.isBlank((String) obj);
		}
		if (obj instanceof JSONObject)
		{
			return ((JSONObject) obj).length() == 0;
		}
		if (obj instanceof JSONArray)
		{
			return ((JSONArray) obj).length() == 0;
		}
		return false;
	}

	public static ColorStateList getColorStateList(int colorRes)
	{
		return ContextCompat.getColorStateList(AppCc.INSTANCE, colorRes);
	}
}
