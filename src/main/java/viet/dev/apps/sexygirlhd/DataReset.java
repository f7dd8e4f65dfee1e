/*
 * Reloads two process-wide values in MyApplication from the saved preferences, replacing whatever
 * this run had set.
 */
package viet.dev.apps.sexygirlhd;

import viet.dev.apps.sexygirlhd.app.MyApplication;

/**
 * Clears the process-wide values that one run of the app caches, so the next run reads them anew.
 */
public final class DataReset {
    private DataReset() {
    }

    public static void reset() {
        MyApplication.setHiddenMode(PrefStore.getInstance().getBoolean(ConfigKey.ERC_IS_HIDDEN_BOOL));
        // -1 is the value stored when the key was never saved.
        MyApplication.setMaxTypeHidden(PrefStore.getInstance().getInt("max_type_hidden", -1));
    }
}
