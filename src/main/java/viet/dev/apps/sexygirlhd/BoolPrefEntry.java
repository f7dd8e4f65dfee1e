/*
 * A boolean ConfigItem: getValue returns the value boxed and apply writes it under key with
 * putBoolean, leaving the commit to the caller.
 */
package viet.dev.apps.sexygirlhd;

import android.content.SharedPreferences;

public class BoolPrefEntry extends ConfigItem {
    public final boolean value;

    public BoolPrefEntry(String key, boolean value) {
        super(key);
        this.value = value;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public void apply(SharedPreferences.Editor editor) {
        editor.putBoolean(key, value);
    }
}
