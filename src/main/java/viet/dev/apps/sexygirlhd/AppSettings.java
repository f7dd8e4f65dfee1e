/*
 * Holds one run's state in a lazily created singleton. It has a guard that counts the launch once,
 * three volatile flags marking a wallpaper action about to recreate MainActivity, and small
 * platform checks. destroyInstance drops all of it, so the next getInstance starts with the flags
 * clear and the launch not yet counted. applyConfig fills a ConfigResult with the items given, the
 * test-run check and the stored launch count.
 */
package viet.dev.apps.sexygirlhd;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.UserManager;

import java.util.ArrayList;

import viet.dev.apps.sexygirlhd.app.MyApplication;

/**
 * Process-wide state of one run of the app: the launch count, and the flags of a wallpaper action
 * that recreates MainActivity (set-as, live wallpaper, lock screen video).
 */
public class AppSettings {
    private static AppSettings instance;

    /**
     * volatile, so a flag set on one thread is seen by reads on any other.
     */
    public volatile boolean pendingSetAs;
    public volatile boolean pendingLiveWallpaper;
    public volatile boolean pendingLockscreen;
    /**
     * Per instance, so after destroyInstance the next init counts again.
     */
    private boolean started;

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    public static synchronized void destroyInstance() {
        instance = null;
    }

    /**
     * A wallpaper app is of no use where the user may not change the wallpaper (the user
     * restriction no_set_wallpaper).
     */
    public boolean isRestricted() {
        UserManager um = (UserManager) MyApplication.getAppContext().getSystemService(Context.USER_SERVICE);
        // A null UserManager counts as not restricted.
        return um != null && um.hasUserRestriction(UserManager.DISALLOW_SET_WALLPAPER);
    }

    /**
     * Counts this launch once per run (the splash and MainActivity both call it).
     */
    public void init(Activity activity) {
        if (started) {
            return;
        }
        started = true;
        // A stored count of 4 becomes 5 on the first init of the run; later inits return above.
        PrefStore.getInstance().putInt(InstallerInfo.PREF_COUNT_LOGIN, InstallerInfo.getInstance().getLoginCount() + 1);
    }

    /**
     * MainActivity is being recreated by a wallpaper action (one of the pending flags is set).
     */
    public boolean isRestarting() {
        return hasPendingFlag();
    }

    public boolean hasPendingFlag() {
        return pendingSetAs || pendingLiveWallpaper || pendingLockscreen;
    }

    public void clearPending() {
        pendingSetAs = false;
        pendingLiveWallpaper = false;
        pendingLockscreen = false;
    }

    /**
     * Before Android 12 a wallpaper change does not recreate the activity.
     */
    public boolean isRestartFree() {
        // Build.VERSION_CODES.S is API 31.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S;
    }

    /**
     * The run's part of the config: hidden content stays off under automated testing (a monkey or
     * a test harness); the config names no request gate, so the gate stays off (mode 0).
     */
    public ConfigResult applyConfig(RemoteConfig config, ArrayList<ConfigItem> items) {
        // The config argument is not read; the items go into the result as given.
        ConfigResult result = new ConfigResult();
        result.items = items;
        result.hiddenDisabled = ActivityManager.isUserAMonkey() || ActivityManager.isRunningInTestHarness();
        // This includes the current run only when init has already counted it.
        result.launchCount = InstallerInfo.getInstance().getLoginCount();
        return result;
    }
}
