package com.android.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.content.ContextCompat;

import com.android.AppCc;

/**
 * 设备/网络工具
 */
public class AndroidUtil
{
	/**
	 * 网络是否可用
	 */
	public static boolean netOk(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static ColorStateList getColorStateList(int colorRes)
	{
		return ContextCompat.getColorStateList(AppCc.INSTANCE, colorRes);
	}
}
