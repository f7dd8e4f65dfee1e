/*
 * A lazily created singleton that empties the app's cache directory depth-first. Children are
 * deleted before their parent, because File.delete fails on a non-empty directory. getInstance and
 * clearCache are synchronized, so clears through the instance run one at a time. Failed deletes
 * are ignored, and the cache directory itself is kept.
 */
package viet.dev.apps.sexygirlhd;

import android.content.Context;

import java.io.File;

/**
 * Clears the app's cache folder (Context.getCacheDir), where the images fetched for display are
 * kept, once a new wallpaper no longer needs them. Safe on any thread.
 */
public class CacheCleaner {
    private static CacheCleaner instance;

    public static synchronized CacheCleaner getInstance() {
        if (instance == null) {
            instance = new CacheCleaner();
        }
        return instance;
    }

    public synchronized void clearCache(Context context) {
        // listFiles returns null when the directory cannot be read, and nothing is deleted then.
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file);
            }
        }
    }

    private void delete(File file) {
        // listFiles returns null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
