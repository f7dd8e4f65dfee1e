/*
 * Pairs the app's start and exit with the new-photo reminder. init cancels a pending
 * MyBroadcastNotification and onExit schedules it again, so a reminder is pending only between an
 * exit and the next start.
 */
package viet.dev.apps.sexygirlhd;

import android.util.Log;

import viet.dev.apps.sexygirlhd.app.MyApplication;
import viet.dev.apps.sexygirlhd.app.MyBroadcastNotification;

/**
 * Process-wide hooks for the start and the exit of the app.
 */
public final class AppLifecycle {
    private AppLifecycle() {
    }

    public static void init() {
        Log.i("AppLifecycle", "start");
        // The app is open: no new-photo reminder is pending.
        MyBroadcastNotification.cancel(MyApplication.getAppContext());
    }

    public static void onExit() {
        Log.i("AppLifecycle", "exit");
        // The reminder comes 8 hours after the app was left.
        MyBroadcastNotification.schedule(MyApplication.getAppContext());
    }
}
