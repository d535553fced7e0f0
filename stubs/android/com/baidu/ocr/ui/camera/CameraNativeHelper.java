// Stand-in for the Baidu OCR UI's CameraNativeHelper (the OCR SDK is not served): its native quality-control library is
// absent, so init reports error 10 (library not loaded).
package com.baidu.ocr.ui.camera;

import android.content.Context;

public class CameraNativeHelper {

    private CameraNativeHelper() {
    }

    public static void init(Context context, String license, CameraNativeInitCallback callback) {
        callback.onError(10, new UnsatisfiedLinkError("OCR native library is not part of this build"));
    }

    public static void release() {
    }

    public interface CameraNativeInitCallback {
        void onError(int errorCode, Throwable e);
    }
}
