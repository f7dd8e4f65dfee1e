/*
 * A hand-written view binding that looks up the item's three views once by id, so the album
 * adapter can use them as fields.
 */
package viet.dev.apps.sexygirlhd;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Views of res/layout/item_album_photo.xml: one album photo with its Set and menu buttons.
 */
public final class ItemAlbumPhotoBinding implements ViewBinding {
    private final View root;
    public final ImageView photoImage;
    public final View selectButton;
    public final View menuButton;

    /**
     * findViewById gives null for an id the layout lacks, so a renamed id shows up only when that
     * field is used.
     */
    private ItemAlbumPhotoBinding(View root) {
        this.root = root;
        photoImage = root.findViewById(R.id.photoImage);
        selectButton = root.findViewById(R.id.selectButton);
        menuButton = root.findViewById(R.id.menuButton);
    }

    /**
     * attach follows LayoutInflater's rule: RecyclerView items pass false, because the
     * RecyclerView adds the view itself.
     */
    public static ItemAlbumPhotoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return new ItemAlbumPhotoBinding(inflater.inflate(R.layout.item_album_photo, parent, attach));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
