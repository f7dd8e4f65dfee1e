/*
 * Full-screen swipe pager over items of type T. onViewCreated binds the layout and lets the
 * subclass add overlay views; initBaseViews must then be called, while the view exists, to create
 * the ItemAdapter and the page listener. Data enters through addItems or replaceItems: each change
 * rebuilds every page and reports the current item to updateAlbumButton. Selecting a page reports
 * to updateAddButton and then to loadMoreIfNeeded, which drives paging. pagerBinding is null
 * outside the view's lifetime, so getCurrentPosition and initBaseViews only work between
 * onViewCreated and onDestroyView.
 */
package viet.dev.apps.sexygirlhd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A full-screen pager over items of type T, one picture per page. Subclasses say which picture
 * a page shows, may add views over the pager, and hear of page changes.
 */
public abstract class BasePagerFragment<T> extends BaseFragment {
    /**
     * Null before onViewCreated and after onDestroyView.
     */
    public FragmentPagerBinding pagerBinding;
    public ItemAdapter adapter;

    /** True when the page must not show its picture (a locked item). */
    public abstract boolean isItemHidden(T item);

    public abstract int getItemType(T item);

    /** Called when the page at pos becomes the current one. */
    public abstract void updateAddButton(T item, int pos);

    /** Called when the items change, for the current page. */
    public abstract void updateAlbumButton(T item);

    /** Lets the subclass add views over the pager, into pagerBinding.content. */
    public abstract void inflatePageView(LayoutInflater inflater, ViewGroup parent);

    public abstract void loadMoreIfNeeded(int pos);

    public abstract void setLoading(boolean loading);

    /** The picture of a page (a path or URL), or null for none. */
    public abstract Object getImageUrl(boolean original, T item);

    @Override
    public int getLayoutId() {
        return R.layout.fragment_pager;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pagerBinding = FragmentPagerBinding.bind(view);
        inflatePageView(getLayoutInflater(), pagerBinding.content);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released so a fragment that outlives its view does not hold the destroyed view
        // hierarchy.
        pagerBinding = null;
    }

    /** Sets up the pager and its adapter. */
    public void initBaseViews() {
        adapter = new ItemAdapter();
        pagerBinding.viewPager.setAdapter(adapter);
        pagerBinding.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // updateAddButton runs only when an item exists at that position, but
                // loadMoreIfNeeded is called in every case.
                if (position < adapter.getItemCount()) {
                    updateAddButton(adapter.getItem(position), position);
                }
                loadMoreIfNeeded(position);
            }
        });
    }

    public int getCurrentPosition() {
        return pagerBinding.viewPager.getCurrentItem();
    }

    public class ItemAdapter extends PagerAdapter {
        /**
         * Owned by this adapter; the subclass changes it only through addItems and replaceItems.
         */
        private final ArrayList<T> items = new ArrayList<>();

        public T getItem(int position) {
            return items.get(position);
        }

        public int getItemCount() {
            return items.size();
        }

        public void addItems(List<T> list) {
            if (list != null) {
                items.addAll(list);
            }
            // The pager is notified even when list is null.
            onItemsChanged();
        }

        /** Keeps the items before index and puts the list after them. */
        public void replaceItems(List<T> list, int index) {
            // Example: 10 items, index 4 and a list of 3 remove items 9 down to 4, leaving 4, then
            // append 3 for 7 in all. A negative index clears everything; an index at or past the
            // size removes nothing and only appends.
            while (items.size() > Math.max(index, 0)) {
                items.remove(items.size() - 1);
            }
            if (list != null) {
                items.addAll(list);
            }
            onItemsChanged();
        }

        private void onItemsChanged() {
            notifyDataSetChanged();
            // pagerBinding is checked because items may arrive after the view is gone. The current
            // position is clamped: a pager on page 8 when the list shrinks to 5 reports item 4.
            if (pagerBinding != null && !items.isEmpty()) {
                updateAlbumButton(items.get(Math.min(getCurrentPosition(), items.size() - 1)));
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key is the ImageView that instantiateItem returns, so a view matches only
            // itself.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt after a change, so a replaced item shows its new picture.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView view = new ImageView(container.getContext());
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            T item = items.get(position);
            // Hidden items never reach getImageUrl; a hidden item or a null URL shows the
            // not_found drawable.
            Object url = isItemHidden(item) ? null : getImageUrl(false, item);
            if (url == null) {
                view.setImageResource(R.drawable.not_found);
            } else {
                // The picture is requested at the container's current size, and not_found stands
                // in when loading fails.
                ImageLoader.load(view, url.toString(), R.drawable.not_found,
                        new ImageLoader.Options(container.getWidth(), container.getHeight()));
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the ImageView from instantiateItem, so it is removed directly.
            container.removeView((View) object);
        }
    }
}
