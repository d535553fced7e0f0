// Stand-in for the Baidu map SDK's SDKInitializer (the map SDK is not served): there is no vendor engine to start.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
    }
}
