/*
 * Reads config values out of a single JSONObject through the RemoteConfig getters. A lookup never
 * throws for a missing or mistyped key; it returns the default given in each call instead.
 */
package viet.dev.apps.sexygirlhd;

import org.json.JSONObject;

/**
 * Config values held in one JSON object. A missing key reads as "", false or 0; a list value
 * (JSON array) reads as its text.
 */
public class ConfigSnapshot implements RemoteConfig {
    private final JSONObject values;

    public ConfigSnapshot(JSONObject values) {
        // A null argument becomes an empty object, so every getter on such a snapshot returns its
        // default ("", false, 0) instead of failing.
        this.values = values != null ? values : new JSONObject();
    }

    @Override
    public String getString(String key) {
        return values.optString(key, "");
    }

    @Override
    public boolean getBoolean(String key) {
        return values.optBoolean(key, false);
    }

    @Override
    public int getInt(String key) {
        // A value that cannot be read as a number, such as "abc", also gives 0, the same as a
        // missing key.
        return values.optInt(key, 0);
    }

    @Override
    public double getNumber(String key) {
        return values.optDouble(key, 0d);
    }

    /**
     * This getter is not part of RemoteConfig, so a caller needs the ConfigSnapshot type to use
     * it.
     */
    public long getLong(String key) {
        return values.optLong(key, 0L);
    }

    @Override
    public JSONObject getValues() {
        // Returns the held object itself, so a change made through it is seen by later reads from
        // this snapshot.
        return values;
    }
}
