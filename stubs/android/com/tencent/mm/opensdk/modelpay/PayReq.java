// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): the real AAR's class files (version 51, no stack map frames)
// fail the JVM verifier ("Expecting a stackmap frame"), and it talks to the WeChat app, which is not on this host.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
