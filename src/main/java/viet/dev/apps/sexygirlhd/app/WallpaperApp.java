/*
 * Runs first in the process and only hands the application context to MyApplication.
 */
package viet.dev.apps.sexygirlhd.app;

import android.app.Application;

/**
 * The Application class named in the manifest: it hands its context to MyApplication.
 */
public class WallpaperApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity, service or receiver is created, so all of
        // them find the context already set.
        MyApplication.attach(getApplicationContext());
    }
}
