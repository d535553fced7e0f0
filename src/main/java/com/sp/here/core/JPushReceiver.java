package com.sp.here.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.util.ALog;
import com.android.util.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送接收器：收到通知时，附加字段(notification_type、orderid、url)连同提醒内容(alert)交给 JPushHandler，
 * 当前页面弹出推送提醒(20)，"我的"刷新未读消息(24)，显示中的旧版首页(ReceiverHandler)刷新(100)。
 */
public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            return;
        }
        JSONObject content = AppUtil.toJsonObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
        if (content == null) {
            content = new JSONObject();
        }
        try {
            content.put("alert", intent.getStringExtra(JPushInterface.EXTRA_ALERT));
        } catch (JSONException e) {
            ALog.e(e);
        }
        JPushHandler.handleMessage(20, content.toString());
        JPushHandler.handleMessage(24, content.toString());
        if (ReceiverHandler.handler != null) {
            ReceiverHandler.handler.sendEmptyMessage(100);
        }
    }
}
