/*
 * Holds the list variants of one loaded page, together with the flags the pager reads to decide
 * whether more can load. Any list may be null. hasPhotos and isValid look only at photos, so a
 * page that has only ad lists counts as empty. getItems picks the list to show and marks its ad
 * slots on the way.
 */
package viet.dev.apps.sexygirlhd;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of album photos, with the ad-interleaved variants of the list.
 */
public class PhotoPage {
    public ArrayList<PhotoItem> photos;
    public ArrayList<PhotoItem> photosWithAds;
    public ArrayList<PhotoItem> photosWithSecondaryAds;
    public boolean reachedEnd;
    /**
     * How many photos were newly unlocked for this page.
     */
    public int newCount;

    public PhotoPage() {
    }

    public PhotoPage(ArrayList<PhotoItem> photos, ArrayList<PhotoItem> photosWithAds, ArrayList<PhotoItem> photosWithSecondaryAds, boolean reachedEnd) {
        this.photos = photos;
        this.photosWithAds = photosWithAds;
        this.photosWithSecondaryAds = photosWithSecondaryAds;
        this.reachedEnd = reachedEnd;
    }

    public boolean hasPhotos() {
        return photos != null && !photos.isEmpty();
    }

    public boolean isValid() {
        return hasPhotos();
    }

    /**
     * The list with ad slots when asked for and present, else the plain photos. Its ad slots are
     * marked locked, so the pager shows them without a picture or an action.
     */
    public List<PhotoItem> getItems(boolean withAds) {
        if (withAds && photosWithAds != null && !photosWithAds.isEmpty()) {
            for (PhotoItem item : photosWithAds) {
                // Sets locked from isAd on every call and changes the shared items in place, so a
                // non-ad item that was locked before is unlocked again.
                item.locked = item.isAd;
            }
            return photosWithAds;
        }
        return photos;
    }
}
