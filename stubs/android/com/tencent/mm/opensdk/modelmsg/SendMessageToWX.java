// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): the real AAR's class files (version 51, no stack map frames)
// fail the JVM verifier ("Expecting a stackmap frame"), and it talks to the WeChat app, which is not on this host.
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }
}
