/*
 * A plain holder with public fields and no checks: whoever builds a page sets both lists and the
 * flag, and nothing here keeps the two lists in step.
 */
package viet.dev.apps.sexygirlhd;

import java.util.ArrayList;

/**
 * One page of video entries; largeEntries holds the same entries with ad slots.
 */
public class PhotoPageResult {
    public ArrayList<PhotoEntry> entries;
    public ArrayList<PhotoEntry> largeEntries;
    /**
     * True when the page reached the end of the group.
     */
    public boolean reachedEnd;
}
