package viet.dev.apps.sexygirlhd;

import java.util.ArrayList;

/**
 * Receives pages of video entries from MainActivity's loadPhotoList / loadFirstPhotoListPage, on
 * the main thread. A null list means nothing could be loaded.
 */
public interface PhotoListListener {
    /**
     * The next page, to be added after the entries already shown.
     */
    void onEntriesLoaded(ArrayList<PhotoEntry> entries);

    /**
     * The first page, replacing what is shown; start and count are passed back as requested.
     */
    void onEntriesLoadedAt(ArrayList<PhotoEntry> entries, int start, int count);
}
