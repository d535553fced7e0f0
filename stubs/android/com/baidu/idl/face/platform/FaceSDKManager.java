// Stand-in for the Baidu face SDK's FaceSDKManager (the face SDK is not served): the licence is verified by the vendor's
// native library, which is absent, so initialize always leaves the SDK uninitialised.
package com.baidu.idl.face.platform;

import android.content.Context;

public class FaceSDKManager {

    private static final FaceSDKManager INSTANCE = new FaceSDKManager();

    private FaceConfig faceConfig = new FaceConfig();
    private boolean initialized;

    private FaceSDKManager() {
    }

    public static FaceSDKManager getInstance() {
        return INSTANCE;
    }

    /** No licence file or id can be verified here, so the licence check fails and the SDK is not initialised. */
    public void initialize(Context context, String licenseId, String licenseFileName) {
        initialized = false;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public FaceConfig getFaceConfig() {
        return faceConfig;
    }

    public void setFaceConfig(FaceConfig faceConfig) {
        this.faceConfig = faceConfig;
    }
}
