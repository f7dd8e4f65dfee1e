package viet.dev.apps.sexygirlhd;

import java.io.File;

import viet.dev.apps.sexygirlhd.app.MyApplication;

/**
 * Cleanup at exit: the temporary download folder (MyFolderDLTmp) is emptied.
 */
public final class DbCleaner {
    private DbCleaner() {
    }

    public static void cleanup() {
        File[] files = new File(MyApplication.getAppContext().getFilesDir(), "MyFolderDLTmp").listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
