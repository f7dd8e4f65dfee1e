/*
 * Holds a single list that callers fill in place: the field is final, but its contents are not.
 */
package viet.dev.apps.sexygirlhd;

import java.util.ArrayList;

/**
 * The photos of the user's live-wallpaper album, in order.
 */
public class PhotoListPage {
    public final ArrayList<PhotoRef> photos = new ArrayList<>();
}
