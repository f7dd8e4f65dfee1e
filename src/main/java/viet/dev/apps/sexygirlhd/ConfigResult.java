/*
 * Holds the values that configuration loading produces, as public mutable fields with no logic or
 * defaults of its own. The producer fills each field directly, and readers take them as they were
 * set.
 */
package viet.dev.apps.sexygirlhd;

import java.util.List;

/**
 * What AppSettings.applyConfig hands back to the splash: the pref items to save, the request gate
 * settings, whether hidden content is turned off for this run, and the number of launches.
 */
public class ConfigResult {
    /**
     * Starts as null. Nothing in this class creates the list, so a reader has to handle a result
     * whose producer never set it.
     */
    public List<ConfigItem> items;
    public int gateMode;
    public int gateValue;
    public long gateInterval;
    public int gateLimit;
    public boolean hiddenDisabled;
    public int launchCount;
}
