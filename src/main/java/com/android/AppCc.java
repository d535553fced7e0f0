package com.android;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.util.ALog;
import com.android.util.AppUtil;
import com.baidu.location.BDLocation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sp.here.mode.Area;
import com.sp.here.mode.City;
import com.sp.here.util.NowadayLocation;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Application 基类：SharedPreferences 读写与全局变量
 */
public class AppCc extends Application
{
	public static AppCc INSTANCE;

	/** 省市区数据（assets/area.json） */
	public static List<Area> addressList;
	/** 最近搜索的城市 */
	public static List<City> searchList = new ArrayList<City>();
	public static City startCity = new City();
	public static City endCity = new City();

	/** 城市选择器的位置 */
	public static int sProPos;
	public static int sProPosition;
	public static int sCityPosition;
	public static int eProPos;
	public static int oftenProPos;
	public static int oftenProPosition;

	/** RN页面参数 */
	public static String page;
	public static String orderId;
	public static String currentPage;
	public static String subOrderId;
	public static String webOrderId;
	public static String jGOrderId;

	public static boolean isOrderHallLT;
	public static int paiCar = 1;
	public static int weChatPayFlag;

	/** 百度定位 */
	public static BDLocation mLocation;
	public static String gCity;
	/** 好评统计 */
	public static JSONObject gHaoping;

	@Override
	public void onCreate()
	{
		super.onCreate();
		INSTANCE = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		InputStream in = null;
		try
		{
			in = getAssets().open("area.json");
			addressList = NowadayLocation.jsonToProvince(IOUtils.toString(in, "UTF-8"));
		} catch (Exception e)
		{
			ALog.e(e);
		} finally
		{
			IOUtils.closeQuietly(in);
		}
	}

	/**
	 * 最近一次百度定位结果
	 */
	public static BDLocation getLocation()
	{
		if (mLocation == null)
		{
			mLocation = new BDLocation();
		}
		return mLocation;
	}

	private static SharedPreferences sp()
	{
		return PreferenceManager.getDefaultSharedPreferences(INSTANCE);
	}

	public static String getSp(String key, String defaultValue)
	{
		return sp().getString(key, defaultValue);
	}

	public static int getSp(String key, int defaultValue)
	{
		return sp().getInt(key, defaultValue);
	}

	public static boolean getSp(String key, boolean defaultValue)
	{
		return sp().getBoolean(key, defaultValue);
	}

	public static long getSp(String key, long defaultValue)
	{
		return sp().getLong(key, defaultValue);
	}

	public static void setSp(String key, String value)
	{
		sp().edit().putString(key, value).commit();
	}

	public static void setSp(String key, int value)
	{
		sp().edit().putInt(key, value).commit();
	}

	public static void setSp(String key, boolean value)
	{
		sp().edit().putBoolean(key, value).commit();
	}

	public static void setSp(String key, long value)
	{
		sp().edit().putLong(key, value).commit();
	}

	public static void removeSp(String key)
	{
		sp().edit().remove(key).commit();
	}

	/**
	 * 读取保存的JSONObject，没有时返回空对象
	 */
	public static JSONObject getJsonObjectSp(String key)
	{
		JSONObject json = AppUtil.toJsonObject(getSp(key, ""));
		return json == null ? new JSONObject() : json;
	}

	/**
	 * 读取保存的JSONArray，没有时返回空数组
	 */
	public static JSONArray getJsonArraySp(String key)
	{
		return AppUtil.toJsonArray(getSp(key, ""));
	}
}
