/*
 * A long config entry that writes itself into a SharedPreferences editor under its key. getValue
 * boxes it as a Long for ItemFilter's string comparison.
 */
package viet.dev.apps.sexygirlhd;

import android.content.SharedPreferences;

public class LongPrefEntry extends ConfigItem {
    public final long value;

    public LongPrefEntry(String key, long value) {
        super(key);
        this.value = value;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public void apply(SharedPreferences.Editor editor) {
        editor.putLong(key, value);
    }
}
