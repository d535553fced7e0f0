// Stand-in for the Baidu OCR SDK's OCR (the OCR SDK is not served): the SDK's licence check cannot pass here (no vendor
// licence, no vendor library), so every token request ends in onError, on the main thread.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;

public class OCR {

    private static OCR instance;

    private OCR() {
    }

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    public void initAccessTokenWithAkSk(OnResultListener<AccessToken> listener, Context context, String ak, String sk) {
        fail(listener, "OCR licence check failed: no licence for this application");
    }

    public void initAccessToken(OnResultListener<AccessToken> listener, String licenseFile, Context context) {
        fail(listener, "OCR licence check failed: licence file " + licenseFile + " cannot be verified");
    }

    /** The licence obtained with a token; there is none. */
    public String getLicense() {
        return null;
    }

    private static void fail(final OnResultListener<AccessToken> listener, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new OCRError(message));
            }
        });
    }
}
