// Stand-in for the Firebase instance id SDK, which is not served here (README: stubs/).
// It holds only the members the app calls. Without the Firebase service no token is ever issued,
// so getToken answers null, as the real SDK does before registration has finished.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    /**
     * Gives its one instance without needing a FirebaseApp, unlike the real SDK, whose getInstance
     * throws IllegalStateException when the default FirebaseApp has not been initialized.
     */
    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
