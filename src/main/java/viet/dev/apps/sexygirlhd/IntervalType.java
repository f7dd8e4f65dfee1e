/*
 * Holds one interval unit's picker range, label offset, default value and the shift between picker
 * and stored values. IntervalTypes creates the shared instances.
 */
package viet.dev.apps.sexygirlhd;

import java.util.Arrays;

/**
 * One unit of the live wallpaper's change interval. The picker works with a value from 0 to
 * getMaxValue(); the label shows getOffset() + value. The stored value is what MyService reads:
 * seconds it adds 5 to itself (id -1), minutes (0), hours (1) and days (any other id) it takes
 * as they are, so toStoredValue adds storedShift and normalize takes it off again.
 */
public class IntervalType {
    public final int id;
    public final int titleRes;
    private final String name;
    private final int offset;
    private final int maxValue;
    private final int defaultValue;
    private final int storedShift;

    public IntervalType(int id, int titleRes, String name, int offset, int maxValue, int defaultValue, int storedShift) {
        this.id = id;
        this.titleRes = titleRes;
        this.name = name;
        this.offset = offset;
        this.maxValue = maxValue;
        this.defaultValue = defaultValue;
        this.storedShift = storedShift;
    }

    /** Position in IntervalTypes.ALL. */
    public int getIndex() {
        // indexOf uses equals, which this class does not override, so only the shared instances in
        // IntervalTypes are found; any other instance gives -1.
        return Arrays.asList(IntervalTypes.ALL).indexOf(this);
    }

    public String getName() {
        return name;
    }

    public int getOffset() {
        return offset;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getDefaultValue() {
        return defaultValue;
    }

    public int toStoredValue(int value) {
        // Minutes has shift 1, so picker value 29 is stored as 30. Seconds has shift 0 and stores
        // the picker value as it is.
        return value + storedShift;
    }

    /** The picker value of a stored value, kept within 0..getMaxValue(). */
    public int normalize(int storedValue) {
        // Out-of-range stored values are pulled into range. For Minutes, stored 0 gives 0 and
        // stored 100 gives 59.
        return Math.max(0, Math.min(maxValue, storedValue - storedShift));
    }
}
