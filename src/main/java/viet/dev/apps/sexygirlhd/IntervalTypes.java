/*
 * Defines the fixed unit instances and their order. The order of ALL is the picker's index order,
 * so reordering it changes which index selects which unit.
 */
package viet.dev.apps.sexygirlhd;

/**
 * The interval units the album tab offers, in picker order. Ids are MyService's time types.
 */
public final class IntervalTypes {
    /** 5 to 60 seconds; MyService adds the 5 itself. */
    public static final IntervalType SECONDS = new IntervalType(-1, R.string.album_interval_seconds, "Seconds", 5, 55, 25, 0);
    /** 1 to 60 minutes, 30 by default (MyService's default). */
    public static final IntervalType MINUTES = new IntervalType(0, R.string.album_interval_minutes, "Minutes", 1, 59, 29, 1);
    /**
     * Hours read 1 to 24 and days 1 to 30, each with a default picker value of 0, which is label
     * 1.
     */
    public static final IntervalType HOURS = new IntervalType(1, R.string.album_interval_hours, "Hours", 1, 23, 0, 1);
    public static final IntervalType DAYS = new IntervalType(2, R.string.album_interval_days, "Days", 1, 29, 0, 1);

    public static final IntervalType[] ALL = {SECONDS, MINUTES, HOURS, DAYS};
    public static final IntervalType DEFAULT = MINUTES;

    private IntervalTypes() {
    }
}
