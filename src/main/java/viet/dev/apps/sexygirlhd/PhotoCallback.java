/*
 * Its one method runs on PhotoLoader's single worker thread, not on the main thread.
 */
package viet.dev.apps.sexygirlhd;

/**
 * Receives the photo PhotoLoader.requestNext found, or null when there is none.
 */
public interface PhotoCallback {
    void onPhoto(LiveWallpaperPhoto photo);
}
