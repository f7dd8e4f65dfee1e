/*
 * A pref item that writes its value into a SharedPreferences.Editor with putFloat.
 */
package viet.dev.apps.sexygirlhd;

import android.content.SharedPreferences;

/**
 * A config number (a _DOUBLE key, or ERC_INTERVAL_TIME_DL_DAILY_INT) stored as a float, so that
 * getConfigFloat reads it back.
 */
public class FloatPrefEntry extends ConfigItem {
    public final float value;

    public FloatPrefEntry(String key, double value) {
        super(key);
        // The double is narrowed to float, so precision beyond about seven digits is lost. For
        // example, 123456789 is stored and read back as 123456792.
        this.value = (float) value;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public void apply(SharedPreferences.Editor editor) {
        editor.putFloat(key, value);
    }
}
