// Stand-in for JCore's JCollectionAuth (the SDK is not served): the privacy consent for the push SDK's data collection,
// which does not run here.
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {

    private JCollectionAuth() {
    }

    public static void setAuth(Context context, boolean auth) {
    }
}
