/*
 * Runs the album pager's loading steps on top of BasePhotoFragment: onViewCreated starts one large
 * first load, and loadMore picks the next request from albumEnd. MainActivity answers through the
 * PhotoPageListener callbacks, which update albumEnd and endReached. onPageLoadedAt and
 * onNewPhotosLoaded clear loading directly, and refresh does nothing while loading is true.
 * startPosition carries the saved position only until the first page arrives, and after that
 * getCurrentPosition reads the pager.
 */
package viet.dev.apps.sexygirlhd;

import android.os.Bundle;
import android.view.View;

/**
 * The photo pager: Home's photo tab, and on its own the full-screen photo list (screen id 1).
 * It pages the current album's photos 100 at a time through MainActivity; past the last
 * downloaded photo it unlocks more, and a refresh unlocks new ones after the interstitial.
 */
public class PhotoListFragment extends BasePhotoFragment {
    /**
     * The lower bound for the number of photos in the first load.
     */
    private static final int PAGE_SIZE = 100;

    /** No further page of downloaded photos: the next load unlocks more. */
    private boolean albumEnd;
    /** Nothing more can be unlocked either. */
    private boolean endReached;
    /** The position to show once the first page is in, or -1. */
    private int startPosition = -1;

    public static PhotoListFragment newInstance(Bundle state) {
        return newInstance(state, 0);
    }

    /** A saved position in the state wins over position. */
    public static PhotoListFragment newInstance(Bundle state, int position) {
        Bundle args = state != null ? new Bundle(state) : new Bundle();
        // Filled in only when absent, so a position already in state is kept, and
        // newInstance(null, 5) starts at 5.
        if (!args.containsKey("extraCurrentPosition")) {
            args.putInt("extraCurrentPosition", position);
        }
        PhotoListFragment fragment = new PhotoListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static PhotoListFragment fromBundle(Bundle bundle) {
        return newInstance(bundle, 0);
    }

    @Override
    public String getScreenName() {
        return "PhotoList";
    }

    @Override
    public int getScreenId() {
        return 1;
    }

    /** Top level only when shown on its own, not as Home's tab. */
    @Override
    public boolean isTopLevel() {
        return getParentFragment() == null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupActions(view);
        // A copy the FragmentManager brings back after a recreate is replaced at once by
        // MainActivity.restoreFragment: it loads nothing, so it cannot take the page listener.
        if (savedInstanceState != null) {
            return;
        }
        // The user's album list tells which photos are in it already (the Add button).
        if (activity.getPhotoCount() < 0) {
            activity.preloadPhotoData(getScreenName());
        }
        Bundle args = getArguments();
        startPosition = args != null ? args.getInt("extraCurrentPosition", 0) : 0;
        int count = args != null ? args.getInt("extraNumPhoto", 0) : 0;
        // The first load covers the saved position, so the pager can go back to it.
        loading = true;
        // For example, saved position 250 with extraNumPhoto 0 requests max(100, max(251, 0)) =
        // 251 photos, so position 250 exists once the page arrives.
        activity.loadAlbumPageWithCount(this, null, Math.max(PAGE_SIZE, Math.max(startPosition + 1, count)), 0, 0, false);
    }

    @Override
    public Bundle getBaseArguments() {
        return new Bundle();
    }

    @Override
    public int getCurrentPosition() {
        // Before the pager or its first page exists, this reports the pending startPosition, or 0
        // once startPosition has been reset to -1.
        if (pagerBinding == null || adapter == null || adapter.getItemCount() == 0) {
            return Math.max(startPosition, 0);
        }
        return super.getCurrentPosition();
    }

    public Bundle saveState() {
        return createStateBundle();
    }

    @Override
    public boolean isEndReached() {
        return endReached;
    }

    @Override
    public void loadMore() {
        // There are three cases. While downloaded pages remain, the next one loads. When none
        // remain but the network is up, loadPreviousAlbumPage unlocks more. When offline, loading
        // is cleared so that a later attempt can run.
        if (!albumEnd) {
            activity.loadAlbumPage(this, null);
        } else if (activity.checkConnection()) {
            activity.loadPreviousAlbumPage(this);
        } else {
            loading = false;
        }
    }

    /** Unlocks new photos (after the interstitial); they come first. */
    public void refresh() {
        // Ignored while a load is running, so a refresh cannot overlap the first load or a
        // loadMore.
        if (!loading) {
            activity.loadNextAlbumPage(this);
        }
    }

    public void onVisibilityChanged(boolean visible) {
        // Refreshes the Add button for the photo in view when the tab becomes visible. This is
        // skipped while the list is empty, because getCurrentPosition would then point into
        // nothing.
        if (visible && adapter != null && adapter.getItemCount() > 0) {
            updateAlbumButton(adapter.getItem(getCurrentPosition()));
        }
    }

    public void onPageChanged(int position) {
        // A position past the loaded items is ignored rather than handed to the pager.
        if (pagerBinding != null && adapter != null && position < adapter.getItemCount()) {
            pagerBinding.viewPager.setCurrentItem(position, false);
        }
    }

    /** Back returns to Home at the current photo. */
    public boolean handleBack() {
        activity.showHomeAt(getCurrentPosition());
        return true;
    }

    @Override
    public void onPageLoadedAt(PhotoPage page, int start, int count) {
        // A null page goes to onLoadError, and loading is cleared in either case.
        if (page == null) {
            onLoadError(null);
        } else {
            onLoadProgress(page, start, count);
            albumEnd = page.reachedEnd;
        }
        loading = false;
        // Jumps to the saved position once, then sets startPosition to -1 so later loads do not
        // jump again. A position of 0 needs no jump.
        if (startPosition > 0 && pagerBinding != null && startPosition < adapter.getItemCount()) {
            pagerBinding.viewPager.setCurrentItem(startPosition, false);
        }
        startPosition = -1;
    }

    @Override
    public void onPageLoaded(PhotoPage page) {
        // An empty page also counts as the end, so the next loadMore calls loadPreviousAlbumPage.
        if (page == null || page.reachedEnd || !page.hasPhotos()) {
            albumEnd = true;
        }
        onLoadFinished(page);
    }

    @Override
    public void onMoreLoaded(PhotoPage page) {
        // A failed or empty unlock sets endReached, which isEndReached reports; only
        // onNewPhotosLoaded clears it again.
        if (page == null || !page.hasPhotos()) {
            endReached = true;
        }
        onLoadFinished(page);
    }

    @Override
    public void onNewPhotosLoaded(PhotoPage page) {
        // A null or empty page leaves the list, the flags and the position unchanged, and only
        // loading is cleared.
        if (page != null && page.isValid()) {
            onLoadProgress(page, 0, page.newCount);
            albumEnd = page.reachedEnd;
            // New photos were just unlocked, so endReached is reset and loadMore can try to unlock
            // again.
            endReached = false;
            if (pagerBinding != null) {
                pagerBinding.viewPager.setCurrentItem(0, false);
            }
        }
        loading = false;
    }
}
