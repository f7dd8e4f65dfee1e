/*
 * Holds no state: every change goes out as the same start request to MyService with the
 * interval-change action.
 */
package viet.dev.apps.sexygirlhd;

import android.content.Context;

import viet.dev.apps.sexygirlhd.live.MyService;

/**
 * Tells the live wallpaper's timer (MyService) that the photo or the interval changed, so the
 * interval starts again from now.
 */
public final class WallpaperNotifier {
    private WallpaperNotifier() {
    }

    public static void notifyChanged(Context context) {
        // The action string must match the one MyService checks; the tests send the same literal.
        MyService.start(context, "viet.dev.apps.sexygirlhd.ACTION_INTERVAL_TIME_CHANGE");
    }
}
