/*
 * A lazily created singleton that caches the installing package name read through PackageManager.
 * It reads the launch count from PrefStore under count_login. The cache fills on the first
 * getInstallerName call, or again on refresh.
 */
package viet.dev.apps.sexygirlhd;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import viet.dev.apps.sexygirlhd.app.MyApplication;

/**
 * Who installed the app, and how many times it was launched.
 */
public class InstallerInfo {
    public static final String PREF_COUNT_LOGIN = "count_login";
    private static final String PLAY_STORE = "com.android.vending";
    private static InstallerInfo instance;
    private String installer;

    public static synchronized InstallerInfo getInstance() {
        if (instance == null) {
            instance = new InstallerInfo();
        }
        return instance;
    }

    /**
     * Reads the installer package again.
     */
    public void refresh() {
        installer = readInstaller(MyApplication.getAppContext());
    }

    private static String readInstaller(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // From API 30 the install-source API replaces the older getInstallerPackageName
                // call.
                return pm.getInstallSourceInfo(context.getPackageName()).getInstallingPackageName();
            }
            return pm.getInstallerPackageName(context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getLoginCount() {
        return PrefStore.getInstance().getInt(PREF_COUNT_LOGIN);
    }

    /**
     * The installer package, or "Unknown" when none is recorded.
     */
    public String getInstallerName(Context context) {
        // Null is not kept as a result, so a failed read is retried on each call, while an empty
        // string stays cached.
        if (installer == null) {
            installer = readInstaller(context);
        }
        return TextUtils.isEmpty(installer) ? "Unknown" : installer;
    }

    public boolean isInstalledFromUnknownSource(Activity activity) {
        // Unknown and any installer other than the PLAY_STORE package both count as an unknown
        // source.
        return !PLAY_STORE.equals(getInstallerName(activity));
    }
}
