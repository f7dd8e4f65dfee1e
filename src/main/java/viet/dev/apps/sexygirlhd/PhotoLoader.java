/*
 * Wraps a single-thread executor so that each engine runs its jobs off the main thread and one
 * after another. execute runs a LoadCallback and always calls its onDone. requestNext queries the
 * database and reports through PhotoCallback.
 */
package viet.dev.apps.sexygirlhd;

import android.text.TextUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One worker thread of a wallpaper engine: photo loads and next-photo lookups run on it one at a
 * time, in the order they were asked for.
 */
public class PhotoLoader {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** Stops the worker; jobs not started yet are dropped. */
    public void cancel() {
        // shutdownNow also interrupts the running job. After this, execute and requestNext throw
        // RejectedExecutionException.
        executor.shutdownNow();
    }

    public void execute(LoadCallback callback) {
        executor.execute(() -> {
            try {
                callback.run();
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                callback.onDone();
            }
        });
    }

    /**
     * Finds the photo after live_wp_current_id_photo in the user's album (album 1), the first one
     * whose file exists, and wraps to the start after the last. The callback gets null when the
     * album has no photo.
     */
    public void requestNext(PrefStore prefs, PhotoCallback callback) {
        executor.execute(() -> {
            LiveWallpaperPhoto photo = null;
            try {
                DatabaseManager.getInstance();
                // For example, stored id 7 starts the search at id 8. With no stored id, -1 + 1
                // gives 0, the start of the album.
                int next = prefs.getInt("live_wp_current_id_photo", -1) + 1;
                photo = DatabaseManager.PhotoLiveWallpaperNewDao.findNearestAvailable(1L, next, true);
                // An empty path means next is past the last row.
                if (TextUtils.isEmpty(photo.path) && next != 0) {
                    // Wraps around by searching again from 0. This is skipped when next was
                    // already 0, because that search has just run.
                    photo = DatabaseManager.PhotoLiveWallpaperNewDao.findNearestAvailable(1L, 0, true);
                }
                if (TextUtils.isEmpty(photo.path)) {
                    photo = null;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                photo = null;
            }
            callback.onPhoto(photo);
        });
    }
}
