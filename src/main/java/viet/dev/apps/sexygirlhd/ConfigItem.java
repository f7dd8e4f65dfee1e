/*
 * Base of the typed preference writes: each item holds a key and a value, and apply only writes it
 * into a shared editor, so many items can be committed together.
 */
package viet.dev.apps.sexygirlhd;

import android.content.SharedPreferences;

/**
 * One preference write: a key and a typed value, applied to an editor by PrefStore.putAll.
 */
public abstract class ConfigItem {
    public final String key;

    protected ConfigItem(String key) {
        this.key = key;
    }

    public abstract Object getValue();

    public abstract void apply(SharedPreferences.Editor editor);
}
