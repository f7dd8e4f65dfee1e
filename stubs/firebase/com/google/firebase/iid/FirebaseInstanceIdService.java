// Stand-in for the Firebase instance id SDK, which is not served here (README: stubs/).
// It holds only the members the app calls; no token refresh arrives through it.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
