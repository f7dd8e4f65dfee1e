/*
 * Logs the refreshed FCM registration token in debug builds whenever Firebase reports a new one;
 * the token is neither stored nor sent anywhere here.
 */
package viet.dev.apps.sexygirlhd.app;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import viet.dev.apps.sexygirlhd.Config;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        //Displaying token on logcat
        if (Config.debug) Log.e("MyFirebaseIIDService", " ~> Refreshed token: " + refreshedToken);
    }
}
