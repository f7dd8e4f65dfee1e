/*
 * Formats each analytics call as one INFO line through android.util.Log, so the calls have no
 * other effect.
 */
package viet.dev.apps.sexygirlhd;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

/**
 * The app's analytics wrapper. No analytics service is bundled: every event goes to the log under
 * the tag "Analytics".
 */
public final class Analytics {
    private static final String TAG = "Analytics";

    /**
     * Private constructor: only the static methods are used.
     */
    private Analytics() {
    }

    public static void logMessage(String message) {
        Log.i(TAG, "message " + message);
    }

    public static void logEvent(String name) {
        Log.i(TAG, "event " + name);
    }

    public static void logEvent(String name, boolean once) {
        Log.i(TAG, "event " + name + (once ? " (once)" : ""));
    }

    public static void logEventParam(String name, boolean once, boolean withUser, AnalyticsEvent param) {
        // param prints through its toString as "name=value"; the flags add " (once)" and "
        // (user)".
        Log.i(TAG, "event " + name + " " + param + (once ? " (once)" : "") + (withUser ? " (user)" : ""));
    }

    public static void logParams(AnalyticsParam... params) {
        // Arrays.toString prints each parameter's toString, for example "params [screen=home,
        // source=menu]".
        Log.i(TAG, "params " + Arrays.toString(params));
    }

    public static void logOpenEvent(String name) {
        Log.i(TAG, "open " + name);
    }

    public static void logValue(String name, String value) {
        Log.i(TAG, "value " + name + "=" + value);
    }

    public static void setUserProperties(List<AnalyticsEntry> entries) {
        // The list prints its entries' toString, "name=value", so an entry's once flag does not
        // show.
        Log.i(TAG, "user " + entries);
    }

    public static void setUserPropertyValues(AnalyticsEntry... entries) {
        setUserProperties(Arrays.asList(entries));
    }

    /**
     * Only the screen name is logged; the activity is not used.
     */
    public static void setCurrentScreen(Activity activity, String screen) {
        Log.i(TAG, "screen " + screen);
    }
}
