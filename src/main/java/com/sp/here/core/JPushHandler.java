package com.sp.here.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 推送消息中转: screens put their Handlers in the static slots (handler: the current BaseT page or
 * SettingT; handlerOther: UserT; handlerTab: TabMainActivity). The Handlers are created on the main
 * thread, so a message sent from any thread is handled on the main looper.
 * Codes: 20 push alert, 21 open push target, 22/26 version update, 24 refresh unread, 30 tab bar.
 */
public class JPushHandler {

	public static Handler handler;
	public static Handler handlerOther;
	public static Handler handlerTab;

	/**
	 * Sends what with the String "content" to handler and handlerOther; each ignores the codes it
	 * does not know.
	 */
	public static void handleMessage(int what, String content) {
		send(handler, what, content);
		send(handlerOther, what, content);
	}

	/**
	 * Sends what with the boolean "content" (show the tab bar) to handlerTab.
	 */
	public static void handleMessageTab(int what, boolean content) {
		if (handlerTab != null) {
			Message msg = handlerTab.obtainMessage(what);
			Bundle data = new Bundle();
			data.putBoolean("content", content);
			msg.setData(data);
			handlerTab.sendMessage(msg);
		}
	}

	private static void send(Handler h, int what, String content) {
		if (h != null) {
			Message msg = h.obtainMessage(what);
			Bundle data = new Bundle();
			data.putString("content", content);
			msg.setData(data);
			h.sendMessage(msg);
		}
	}

}
