/*
 * Holds the one view of the album row's menu layout that code uses, found once when the binding is
 * made. getRoot returns the inflated layout.
 */
package viet.dev.apps.sexygirlhd;

import android.view.LayoutInflater;
import android.view.View;

/**
 * Views of res/layout/popup_album_item.xml: the album row's menu.
 */
public final class PopupAlbumItemBinding implements ViewBinding {
    private final View root;
    public final View removeButton;

    private PopupAlbumItemBinding(View root) {
        this.root = root;
        removeButton = root.findViewById(R.id.removeButton);
    }

    public static PopupAlbumItemBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent, so the root comes back unattached and the caller decides where
        // it goes.
        return new PopupAlbumItemBinding(inflater.inflate(R.layout.popup_album_item, null, false));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
