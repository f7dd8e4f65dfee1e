/*
 * Read-only access by key through four typed getters, plus the raw set as one JSONObject. What a
 * missing key returns is left to the implementation.
 */
package viet.dev.apps.sexygirlhd;

import org.json.JSONObject;

/**
 * A read-only view of remote config values, keyed by the ConfigKey names.
 */
public interface RemoteConfig {
    String getString(String key);

    boolean getBoolean(String key);

    int getInt(String key);

    double getNumber(String key);

    /**
     * All values, as the config service sent them.
     */
    JSONObject getValues();
}
