// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): the real AAR's class files (version 51, no stack map frames)
// fail the JVM verifier ("Expecting a stackmap frame"), and it talks to the WeChat app, which is not on this host.
package com.tencent.mm.opensdk.modelmsg;

public final class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public interface IMediaObject {
    }
}
