/*
 * Static, process-wide helpers around the app context that WallpaperApp hands to attach. Most
 * methods read through that context, so they only work after WallpaperApp.onCreate. Failures in
 * the system calls are caught and turned into empty or false values. Two volatile fields hold
 * values set at run time, and getMaxTypeHidden falls back to the stored preference until its value
 * is set.
 */
package viet.dev.apps.sexygirlhd.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Locale;
import java.util.UUID;

import viet.dev.apps.sexygirlhd.Analytics;
import viet.dev.apps.sexygirlhd.PrefStore;

/**
 * The app's process-wide values: the app context and what the activities, the DAO filters and the
 * services read. It is not the Application class itself (WallpaperApp is): its static
 * getDeviceId() could not stand beside Context's instance getDeviceId() there.
 */
public class MyApplication {
    /**
     * Set by attach to the application context, so holding it statically keeps no activity alive.
     */
    private static Context appContext;
    private static volatile Boolean hiddenMode;
    /**
     * Volatile, so a value set on one thread is seen by readers on others; null means it hasn't
     * been set yet.
     */
    private static volatile Integer maxTypeHidden;

    static void attach(Context context) {
        appContext = context;
    }

    public static Context getAppContext() {
        return appContext;
    }

    private static PackageInfo packageInfo() {
        try {
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info != null ? info.versionName : "";
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        return info != null ? info.versionCode : 0;
    }

    public static boolean isNetworkAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            return info != null && info.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void setHiddenMode(boolean hidden) {
        hiddenMode = hidden;
    }

    public static void setMaxTypeHidden(int maxType) {
        maxTypeHidden = maxType;
    }

    /**
     * The cap on hidden photo and video types that the DAO filters use: -1 (or 0) means no cap.
     */
    public static int getMaxTypeHidden() {
        Integer maxType = maxTypeHidden;
        // A set value wins. Until then the stored "max_type_hidden" is read on each call, giving
        // -1 when it is missing.
        return maxType != null ? maxType : PrefStore.getInstance().getInt("max_type_hidden", -1);
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getDeviceId() {
        String id = null;
        try {
            id = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // ANDROID_ID can be missing or the lookup can fail, and both cases give "".
        return id != null ? id : "";
    }

    /**
     * A random id made on the first call and kept in the prefs.
     */
    public static synchronized String getAppUserId() {
        String id = PrefStore.getInstance().getString("app_user_id");
        // synchronized makes two first calls share one new id instead of storing two. putString
        // applies in memory at once, so the next read sees the id.
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            PrefStore.getInstance().putString("app_user_id", id);
        }
        return id;
    }

    public static void logEvent(String name, String label, long value) {
        // The label and value become one string, so ("open", "home", 3) logs "home:3" under
        // "open".
        Analytics.logValue(name, label + ":" + value);
    }
}
