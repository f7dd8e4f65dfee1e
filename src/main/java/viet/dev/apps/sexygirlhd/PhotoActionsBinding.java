/*
 * Wraps the inflated photo actions layout: inflate builds the view tree, and the constructor looks
 * up the three child views once. Callers then reach those views as fields, and getRoot returns the
 * top view.
 */
package viet.dev.apps.sexygirlhd;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Views of res/layout/photo_actions.xml: the pager's Add and Set-as buttons.
 */
public final class PhotoActionsBinding implements ViewBinding {
    private final View root;
    public final View layoutAddToAlbum;
    public final View btnAddToAlbum;
    public final View btnMore;

    private PhotoActionsBinding(View root) {
        this.root = root;
        layoutAddToAlbum = root.findViewById(R.id.layoutAddToAlbum);
        btnAddToAlbum = root.findViewById(R.id.btnAddToAlbum);
        btnMore = root.findViewById(R.id.btnMore);
    }

    public static PhotoActionsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // When attach is true, LayoutInflater.inflate returns parent rather than the layout's own
        // root. In that case the lookups run against parent, and getRoot returns parent.
        return new PhotoActionsBinding(inflater.inflate(R.layout.photo_actions, parent, attach));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
