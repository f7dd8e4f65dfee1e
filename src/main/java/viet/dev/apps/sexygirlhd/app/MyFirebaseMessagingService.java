/*
 * Handles incoming FCM data messages by reading an integer "action" field. For action 1 it
 * compares the pushed "version_code" with the installed app's versionCode. When the installed
 * version is older, it stores an update flag and the newer code in PrefStore.
 */
package viet.dev.apps.sexygirlhd.app;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import viet.dev.apps.sexygirlhd.Config;
import viet.dev.apps.sexygirlhd.PrefStore;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            if (Config.debug)
                Log.e("MyFirebaseMsgService", "==========>> onMessageReceived:\n" + remoteMessage.getData().toString());

            Map<String, String> map = remoteMessage.getData();

            // Appending "" turns a missing field into "null", so Integer.valueOf throws and the
            // outer catch drops the whole message.
            int action = Integer.valueOf(map.get("action") + "");
            PrefStore pref = PrefStore.getInstance();
            // action 1: a newer app version is available
            if (action == 1) {
                int versionCode = Integer.valueOf(map.get("version_code") + "");
                boolean hasUpdate = false;
                try {
                    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    // For example, installed 12 with pushed 13 flags an update, while pushed 12 or
                    // lower leaves the stored values untouched, so an earlier flag is not cleared
                    // here.
                    if (packageInfo.versionCode < versionCode) {
                        hasUpdate = true;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (hasUpdate) {
                    pref.putBoolean("pref_has_update", true);
                    pref.putInt("pref_version_code", versionCode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
