package com.android.util;

import android.util.Log;

/**
 * 日志工具
 */
public class ALog
{
	private static final String TAG = "ALog";

	public static void d(String msg)
	{
		Log.d(TAG, String.valueOf(msg));
	}

	public static void e(String msg)
	{
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg)
	{
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(Throwable e)
	{
		Log.e(TAG, String.valueOf(e), e);
	}

	public static void e(Object obj)
	{
		Log.e(TAG, String.valueOf(obj));
	}
}
