/*
 * An int config entry that writes itself into a SharedPreferences editor under its key. getValue
 * boxes it as an Integer, whose string form ItemFilter compares with the stored one.
 */
package viet.dev.apps.sexygirlhd;

import android.content.SharedPreferences;

public class IntPrefEntry extends ConfigItem {
    public final int value;

    public IntPrefEntry(String key, int value) {
        super(key);
        this.value = value;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public void apply(SharedPreferences.Editor editor) {
        editor.putInt(key, value);
    }
}
