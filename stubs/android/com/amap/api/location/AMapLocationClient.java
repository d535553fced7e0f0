// Stand-in for the AMap location SDK's AMapLocationClient (the real SDK talks to the vendor's servers, which this
// workplace must not reach). Location is a device: a device's fix never comes here, so this client reports nothing by
// itself; a test plays the device by handing a position to the listener the client holds. As in the real SDK, a client
// can only be built once the privacy consent (updatePrivacyShow and updatePrivacyAgree) is given.
package com.amap.api.location;

import android.content.Context;

public class AMapLocationClient {

    private static boolean privacyContains;
    private static boolean privacyShow;
    private static boolean privacyAgree;

    private AMapLocationListener listener;
    private AMapLocationClientOption option;

    public AMapLocationClient(Context context) throws Exception {
        if (!privacyContains || !privacyShow || !privacyAgree) {
            throw new Exception("privacy consent missing: call updatePrivacyShow and updatePrivacyAgree first");
        }
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyContains = isContains;
        privacyShow = isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgree = isAgree;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /** No device here: the client waits for a position that only a test hands to its listener. */
    public void startLocation() {
    }

    public void stopLocation() {
    }

    /** Background location is never enabled, so there is nothing to turn off. */
    public void disableBackgroundLocation(boolean removeNotification) {
    }

    public void onDestroy() {
        listener = null;
    }
}
