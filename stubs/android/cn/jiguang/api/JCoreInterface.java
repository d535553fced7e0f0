// Stand-in for JCore's JCoreInterface (the SDK is not served): no push service runs here to be woken.
package cn.jiguang.api;

import android.content.Context;

public class JCoreInterface {

    private JCoreInterface() {
    }

    public static void setWakeEnable(Context context, boolean enable) {
    }
}
