// Stand-in for the Baidu OCR SDK's AccessToken (the OCR SDK is not served): the token a licensed SDK obtains.
package com.baidu.ocr.sdk.model;

public class AccessToken {

    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
