/*
 * Wraps LocalBroadcastManager so callers can send and listen for in-process broadcasts keyed by
 * action strings. Every method checks the context first and, when it is null, only writes a
 * DebugLog line instead of throwing.
 */
package hit.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class HitBroadCast {


    /**
     * send a notify
     */
    public static void fireNotify(Context context, String action) {
        if (context != null) {
            Intent intent = new Intent(action);
            // The intent carries only the action, so receivers registered through registerNotify
            // with the same action string get it and find no extras.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else DebugLog.i("can not fire notify with context null");
    }

    /**
     * Sends a caller-built intent as is, so extras and data reach receivers whose filter matches
     * its action.
     */
    public static void fireNotify(Context context, Intent intent) {
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else DebugLog.i("can not fire notify with context null");
    }

    /**
     * register for listener notify
     */
    public static void registerNotify(Context context, BroadcastReceiver receiver, String action) {
        if (context != null) {
            // Each call adds a new filter for one action; registering the same receiver twice
            // keeps both registrations until unregisterReceiver removes it.
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(action));
        } else DebugLog.i("register notify with context null");
    }

    /**
     * unregister for listener notify
     */
    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        if (context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        } else DebugLog.i("register notify with context null");
    }

}
