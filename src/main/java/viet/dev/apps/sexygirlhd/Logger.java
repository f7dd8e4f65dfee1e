/*
 * Wraps Log.d so debug lines are written only while Config.debug is set.
 */
package viet.dev.apps.sexygirlhd;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void d(String tag, String msg) {
        if (Config.debug) {
            Log.d(tag, msg);
        }
    }
}
