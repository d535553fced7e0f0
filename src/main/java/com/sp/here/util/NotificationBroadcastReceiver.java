package com.sp.here.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sp.here.App;

/**
 * 后台定位通知的事件：点击通知上的关闭(com.notification.click)或通知被清除(com.notification.cancel)时，
 * 关闭后台定位并移除通知，前台定位不受影响。
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.notification.click".equals(action) || "com.notification.cancel".equals(action)) {
            if (null != App.mlocationClient) {
                App.mlocationClient.disableBackgroundLocation(true);
            }
        }
    }
}
