/*
 * Each request gets exactly one of the four result calls. PhotoListFragment maps each result onto
 * onLoadProgress, onLoadFinished or onLoadError, and every result method must handle a null page.
 */
package viet.dev.apps.sexygirlhd;

/**
 * Receives the album photo pages that MainActivity loads. A null page means the load failed.
 * The first five are MainActivity's calls; the load* ones are the pager's own steps, which
 * PhotoListFragment joins to them.
 */
public interface PhotoPageListener {
    /** New photos were unlocked and placed first: the page holds the first photos again. */
    void onNewPhotosLoaded(PhotoPage page);

    /** More photos were unlocked at the end: the page holds only those. */
    void onMoreLoaded(PhotoPage page);

    /** The next page after the photos already loaded. */
    void onPageLoaded(PhotoPage page);

    /** A page that replaces the photos from position start; count is the caller's own value. */
    void onPageLoadedAt(PhotoPage page, int start, int count);

    void setLoading(boolean loading);

    void onLoadStarted(PhotoPage page);

    /**
     * PhotoListFragment passes start and count here from onPageLoadedAt, and 0 and newCount from
     * onNewPhotosLoaded.
     */
    void onLoadProgress(PhotoPage page, int index, int total);

    void onLoadFinished(PhotoPage page);

    void onLoadError(PhotoPage page);
}
