/*
 * An analytics parameter with a long value, printed as name=value, such as count=3.
 */
package viet.dev.apps.sexygirlhd;

public class NamedLongEvent extends AnalyticsParam {
    public final long value;

    public NamedLongEvent(String name, long value) {
        super(name);
        this.value = value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
