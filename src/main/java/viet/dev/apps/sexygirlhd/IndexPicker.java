/*
 * Counts items since the last ad and hands out increasing ad indexes. checkItem is run over the
 * old page's tail to find the last ad and count the items after it. resumeAdIndex may then place
 * one ad at the seam, and nextAdIndex is called for each new item.
 */
package viet.dev.apps.sexygirlhd;

/**
 * Places ad slots in a list: one after every interval items. It can resume from the end of a
 * previous page, so the spacing holds across pages.
 */
public class IndexPicker {
    private final int interval;
    private int sinceLastAd;
    private int nextIndex;

    public IndexPicker(int interval, int firstIndex) {
        this.interval = interval;
        this.nextIndex = firstIndex;
    }

    /**
     * Called while walking back over the previous page, newest item first. Returns true at the
     * last ad slot, where the walk stops.
     */
    public boolean checkItem(boolean isAd, int adIndex) {
        if (isAd) {
            // The next ad takes the index right after the last one found.
            nextIndex = adIndex + 1;
            return true;
        }
        sinceLastAd++;
        return false;
    }

    /**
     * After the walk: the index of an ad that is due before the new page's first item, or -1.
     */
    public int resumeAdIndex(int prevSize) {
        // No ad is due at the seam when ads are off, when there was no previous page, or when
        // fewer than interval items followed its last ad.
        if (interval > 0 && prevSize > 0 && sinceLastAd >= interval) {
            sinceLastAd = 0;
            return nextIndex++;
        }
        return -1;
    }

    /**
     * Called after each item: the index of an ad that goes after it, or -1.
     */
    public int nextAdIndex() {
        if (interval <= 0) {
            return -1;
        }
        sinceLastAd++;
        // With interval 3 and a fresh picker, calls 1 and 2 return -1, call 3 returns nextIndex,
        // and the count starts again from 0.
        if (sinceLastAd >= interval) {
            sinceLastAd = 0;
            return nextIndex++;
        }
        return -1;
    }
}
