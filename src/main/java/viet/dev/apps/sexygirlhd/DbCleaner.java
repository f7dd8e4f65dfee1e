/*
 * Deletes files in the MyFolderDLTmp folder under the app's files directory unless their absolute
 * path appears as a URL in the photos of album 1. The database is used only to collect those paths
 * and is closed before any file is deleted.
 */
package viet.dev.apps.sexygirlhd;

import java.io.File;
import java.util.HashSet;

import viet.dev.apps.sexygirlhd.app.MyApplication;

/**
 * Cleanup at exit: photos downloaded into the temporary folder (MyFolderDLTmp) are deleted, except
 * those that rows of the user's album point at.
 */
public final class DbCleaner {
    private DbCleaner() {
    }

    public static void cleanup() {
        // listFiles returns null when the folder does not exist, so a missing folder ends the
        // cleanup here without opening the database.
        File[] files = new File(MyApplication.getAppContext().getFilesDir(), "MyFolderDLTmp").listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        HashSet<String> kept = new HashSet<>();
        // The return value is not used. The call is made only for its effect, ahead of the DAO
        // query and the closeDatabase call that follows.
        DatabaseManager.getInstance();
        for (PhotoRef ref : DatabaseManager.PhotoLiveWallpaperNewDao.getByAlbum(1L).photos) {
            kept.add(ref.getUrl());
        }
        DatabaseManager.closeDatabase();
        for (File file : files) {
            // Matching is by exact absolute path. An album row that stores the path in any other
            // form does not protect its file.
            if (!kept.contains(file.getAbsolutePath())) {
                file.delete();
            }
        }
    }
}
