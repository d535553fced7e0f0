// Stand-in for Umeng analytics' MobclickAgent: the real AAR's old bytecode fails Robolectric's verifier
// ("Expecting a stackmap frame"), and the statistics go to a vendor cloud. Nothing is recorded.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onProfileSignIn(String userId) {
    }

    public static void onProfileSignOff() {
    }

    public static void onKillProcess(Context context) {
    }
}
