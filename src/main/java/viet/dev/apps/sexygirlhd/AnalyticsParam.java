/*
 * Holds only the final name; subclasses add the value and its printed form.
 */
package viet.dev.apps.sexygirlhd;

/**
 * The common type of the analytics parameters that Analytics.logParams takes.
 */
public abstract class AnalyticsParam {
    public final String name;

    protected AnalyticsParam(String name) {
        this.name = name;
    }
}
