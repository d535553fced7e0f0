package com.sp.here.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 定位通知: BaiduMapLocationListener reports each handled fix here. A screen that wants to hear of
 * new fixes puts its Handler in the slot; the message carries "content" in its data.
 */
public class LocationHandler {

	public static Handler handler;

	public static void handleMessage(String content) {
		if (handler != null) {
			Message msg = handler.obtainMessage();
			Bundle data = new Bundle();
			data.putString("content", content);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}

}
