// Stand-in for the iFlytek speech SDK's SpeechUtility (the SDK is not served): there is no speech engine to start.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private static SpeechUtility utility;

    private SpeechUtility() {
    }

    /** params is "appid=..."; the vendor engine it would start is absent. */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility();
        }
        return utility;
    }
}
