// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): the real AAR's class files (version 51, no stack map frames)
// fail the JVM verifier ("Expecting a stackmap frame"), and it talks to the WeChat app, which is not on this host.
// No WeChat app is installed here: registering and sending fail, as the SDK answers then.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }

            @Override
            public int getWXAppSupportAPI() {
                return 0;
            }
        };
    }
}
