/*
 * Base adapter for grid lists: it keeps the rows in a public list, sizes image requests to one
 * grid cell, and supplies a SpanSizeLookup that stretches the first and/or last row across the
 * whole grid. setupRecyclerView installs the GridLayoutManager and returns a GridConfig through
 * which that lookup is attached. The constructor reads the span count only once, so the layout
 * manager must be set on the list before the adapter is built, or the images are sized for three
 * columns.
 */
package viet.dev.apps.sexygirlhd;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Grid list adapter over a list of items. With fullSpanFirst or fullSpanLast the first or last
 * row takes the whole grid width.
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int DEFAULT_SPAN_COUNT = 3;

    /**
     * Public and replaceable; getItemCount treats null as an empty list, but getItem then throws.
     */
    public ArrayList<T> items = new ArrayList<>();
    public ImageLoader.Options imageOptions;
    private final RecyclerView recyclerView;
    private final boolean fullSpanFirst;
    private final boolean fullSpanLast;

    public BaseListAdapter(Context context, RecyclerView recyclerView, boolean fullSpanFirst, boolean fullSpanLast) {
        this.recyclerView = recyclerView;
        this.fullSpanFirst = fullSpanFirst;
        this.fullSpanLast = fullSpanLast;
        // One cell's width, used for both sides of a square request. Example: a 1080 px wide
        // screen with 3 columns gives 360×360. A later change of span count does not update it.
        int size = context.getResources().getDisplayMetrics().widthPixels / getSpanCount();
        imageOptions = new ImageLoader.Options(size, size);
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    private int getSpanCount() {
        // Read live from the list's manager on every call; a list without a GridLayoutManager
        // falls back to 3 columns.
        if (recyclerView != null && recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            return ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
        }
        return DEFAULT_SPAN_COUNT;
    }

    public GridLayoutManager.SpanSizeLookup getSpanSizeConfig() {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example with 3 columns, 10 items and fullSpanLast: position 9 returns 3 and
                // every other position returns 1. With a single item and either flag set, position
                // 0 takes the full width.
                if ((fullSpanFirst && position == 0) || (fullSpanLast && position == getItemCount() - 1)) {
                    return getSpanCount();
                }
                return 1;
            }
        };
    }

    /**
     * Installs a GridLayoutManager on the list; spanCount null means DEFAULT_SPAN_COUNT columns.
     */
    public static GridConfig setupRecyclerView(Context context, RecyclerView recyclerView, Integer spanCount) {
        // A null spanCount gives DEFAULT_SPAN_COUNT (3) columns.
        GridLayoutManager manager = new GridLayoutManager(context, spanCount == null ? DEFAULT_SPAN_COUNT : spanCount);
        recyclerView.setLayoutManager(manager);
        return new GridConfig(manager);
    }

    public static class GridConfig {
        public final GridLayoutManager manager;

        public GridConfig(GridLayoutManager manager) {
            this.manager = manager;
        }

        /**
         * Takes the lookup from getSpanSizeConfig, so the full-width rows follow the adapter's
         * current item count.
         */
        public void configure(GridLayoutManager.SpanSizeLookup lookup) {
            manager.setSpanSizeLookup(lookup);
        }
    }
}
