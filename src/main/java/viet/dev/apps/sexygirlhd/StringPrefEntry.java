/*
 * One string preference for PrefStore batches: getValue gives the string, and apply puts it into
 * the shared editor under key, where a null value removes the key.
 */
package viet.dev.apps.sexygirlhd;

import android.content.SharedPreferences;

public class StringPrefEntry extends ConfigItem {
    public final String value;

    public StringPrefEntry(String key, String value) {
        super(key);
        this.value = value;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public void apply(SharedPreferences.Editor editor) {
        editor.putString(key, value);
    }
}
