/*
 * An immutable name and value pair for Analytics.setUserProperties. The two-argument constructor
 * sets once to false, and toString prints name=value without once.
 */
package viet.dev.apps.sexygirlhd;

/**
 * A user property. once means it is set only when not set before.
 */
public class AnalyticsEntry {
    public final String name;
    public final String value;
    public final boolean once;

    public AnalyticsEntry(String name, String value) {
        this(name, value, false);
    }

    public AnalyticsEntry(String name, String value, boolean once) {
        this.name = name;
        this.value = value;
        this.once = once;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
