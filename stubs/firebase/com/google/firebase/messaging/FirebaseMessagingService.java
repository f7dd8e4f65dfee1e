// Stand-in for the Firebase Cloud Messaging SDK, which is not served whole here (README: stubs/).
// It holds only the members the app calls; no messages arrive through it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
