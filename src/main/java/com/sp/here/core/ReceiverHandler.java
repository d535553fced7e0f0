package com.sp.here.core;

import android.os.Handler;

/**
 * 刷新通知: the home tab that is showing puts its Handler here in onResume and clears it in
 * onPause; message 100 asks it to refresh.
 */
public class ReceiverHandler {

	public static Handler handler;

}
