/*
 * Static entry points that forward home screen moments to MainActivity or to Analytics. A null
 * activity is ignored, so a hook fired after the activity is gone does nothing.
 */
package viet.dev.apps.sexygirlhd;

import viet.dev.apps.sexygirlhd.activities.MainActivity;

/**
 * Home screen moments that MainActivity's prompts hang on.
 */
public final class AppEvents {
    private AppEvents() {
    }

    /** Home's view is ready: ask for a restart when no data is loaded. */
    public static void onHomeReady(MainActivity activity) {
        if (activity != null) {
            activity.checkRestartRequest();
        }
    }

    /** Home resumed: each call counts towards the rate-us prompt. */
    public static void onScreenResumed(MainActivity activity, String where) {
        // where is not used here.
        if (activity != null) {
            activity.showRateDialogIfNeeded();
        }
    }

    /** Home is visible: reported to analytics. */
    public static void onScreenVisible(String where) {
        Analytics.logOpenEvent(where);
    }
}
