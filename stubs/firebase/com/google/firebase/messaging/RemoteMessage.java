// Stand-in for the Firebase Cloud Messaging SDK, which is not served whole here (README: stubs/).
// It holds only the members the app calls: a message made from the Bundle FCM delivers.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * The message's data payload: the string values, without FCM's own keys.
     */
    public Map<String, String> getData() {
        // Builds a new HashMap on every call, whereas the real RemoteMessage builds its data map
        // once and returns that same map afterwards.
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}
