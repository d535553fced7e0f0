// Stand-in for JPush's JPushInterface (the SDK is not served; no push cloud here): keeps the stopped state and the alias in memory.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

public class JPushInterface {

    /** The broadcast the SDK sends to the app's receiver when a notification arrives; the alert and the extras JSON ride along. */
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static boolean pushStopped;
    private static String alias;

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
    }

    /** Would register with the push cloud; a stopped push stays stopped until resumePush. */
    public static void init(Context context) {
    }

    public static void stopPush(Context context) {
        pushStopped = true;
    }

    public static void resumePush(Context context) {
        pushStopped = false;
    }

    public static boolean isPushStopped(Context context) {
        return pushStopped;
    }

    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }

    /**
     * What the push cloud does for a notification sent to an alias: unless push is stopped or the alias is not this
     * device's, the SDK broadcasts it to the app's receiver. Returns whether it was delivered.
     */
    public static boolean deliver(Context context, String toAlias, String alert, String extras) {
        if (pushStopped || !toAlias.equals(alias)) {
            return false;
        }
        context.sendBroadcast(new Intent(ACTION_NOTIFICATION_RECEIVED).setPackage(context.getPackageName())
                .addCategory(context.getPackageName()).putExtra(EXTRA_ALERT, alert).putExtra(EXTRA_EXTRA, extras));
        return true;
    }
}
