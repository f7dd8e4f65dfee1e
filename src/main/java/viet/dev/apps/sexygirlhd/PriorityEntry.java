/*
 * Pairs an OrderedItem with an int index. ORDER_COMPARATOR sorts entries by the item's order,
 * ascending, and ignores the index.
 */
package viet.dev.apps.sexygirlhd;

import java.util.Comparator;

public final class PriorityEntry {
    /**
     * Integer.compare avoids the overflow that subtracting extreme order values could cause.
     */
    public static final Comparator ORDER_COMPARATOR = (Comparator<PriorityEntry>) (first, second) -> Integer.compare(first.item.order, second.item.order);

    public final OrderedItem item;

    public final int index;

    public static int getIndex(PriorityEntry priorityEntry) {
        return priorityEntry.index;
    }

    public static OrderedItem getItem(PriorityEntry priorityEntry) {
        return priorityEntry.item;
    }

    public static Comparator getComparator() {
        return ORDER_COMPARATOR;
    }

    public PriorityEntry(OrderedItem item, int index, EntryToken token) {
        this.item = item;
        this.index = index;
    }
}
