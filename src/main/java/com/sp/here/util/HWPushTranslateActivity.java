/*
 * Handles a tap on a push notification by reading the Intent data as a JSON string, parsing its
 * n_extras field as a second JSON object and routing that object onward. If ActivityTaskManager
 * tracks more than one activity, the message goes straight to JPushHandler and this screen closes.
 * Otherwise the splash screen is started with the message as notifyData. Missing data, blank
 * extras or unparsable JSON just close the screen.
 */
package com.sp.here.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.util.ALog;
import com.android.util.ActivityTaskManager;
import com.sp.here.core.JPushHandler;
import com.sp.here.t.BaseT;
import com.sp.here.t.SplashT;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 华为点击通知栏跳转路由
 */

public class HWPushTranslateActivity extends BaseT {

    private static final String TAG = "OpenClickActivity";
    private static final String KEY_TITLE = "n_title";
    private static final String KEY_CONTENT = "n_content";
    private static final String KEY_EXTRAS = "n_extras";
    private static final String KEY_WHICH_PUSH_SDK = "rom_type"; // 离线消息标识
    private static final String KEY_MSGID = "msg_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleOpenClick();
    }

    /**
     * 处理点击事件
     */
    private void handleOpenClick() {
        String message = null;
        Log.d(TAG, "用户点击打开了通知");

        //获取华为平台附带的jpush信息
        if(getIntent().getData()!=null)
            message = getIntent().getData().toString();
        // No data URI means there is nothing to route, so the screen closes at once.
        if (message == null) {
            finish();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);

            //获取附加字段
            if (StringUtils.isNotBlank(jsonObject.optString(KEY_EXTRAS))){
                JSONObject contentObject = new JSONObject(jsonObject.optString(KEY_EXTRAS));
                ALog.e("push object:" + contentObject);
                doPushMsgIntent(this,contentObject);
            }else {
                finish();
            }
        } catch (JSONException e) {
            Log.w(TAG, "parse notification error");
            finish();
        }
    }

    private void doPushMsgIntent(Context context, JSONObject jsonObject) {
        // More than one tracked activity is taken to mean the app is already running, so no splash
        // is needed.
        if (ActivityTaskManager.getInstance().size() > 1) {
            finish();
            //App已在运行,直接交给推送处理
            JPushHandler.handleMessage(21, jsonObject.toString());
            return;
        }
        Intent intent1 = new Intent();
        // CLEAR_TOP removes activities above an existing SplashT in the task, and the message
        // travels as a string under notifyData.
        intent1.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent1.setClass (context,SplashT.class);
        intent1.putExtra ("notifyData",jsonObject.toString ());
        context.startActivity (intent1);
    }

}
