// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): the real AAR's class files (version 51, no stack map frames)
// fail the JVM verifier ("Expecting a stackmap frame"), and it talks to the WeChat app, which is not on this host.
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
