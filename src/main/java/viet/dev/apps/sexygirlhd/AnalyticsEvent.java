/*
 * Adds a text value to an AnalyticsParam; its toString gives the name=value form that Analytics
 * logs.
 */
package viet.dev.apps.sexygirlhd;

/**
 * One analytics parameter: a name and a text value.
 */
public class AnalyticsEvent extends AnalyticsParam {
    public final String value;

    public AnalyticsEvent(String name, String value) {
        super(name);
        this.value = value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
