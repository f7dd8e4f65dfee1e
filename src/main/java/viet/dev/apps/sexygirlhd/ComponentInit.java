/*
 * Tracks whether the components have started with one flag and a log line; shutdown logs only
 * after an init, so repeated shutdown calls are quiet.
 */
package viet.dev.apps.sexygirlhd;

import android.util.Log;

/**
 * Start and stop of the app's components for one run of the app.
 */
public final class ComponentInit {
    private static boolean started;

    private ComponentInit() {
    }

    public static void init() {
        started = true;
        Log.i("ComponentInit", "started");
    }

    public static void shutdown() {
        if (started) {
            started = false;
            Log.i("ComponentInit", "stopped");
        }
    }
}
