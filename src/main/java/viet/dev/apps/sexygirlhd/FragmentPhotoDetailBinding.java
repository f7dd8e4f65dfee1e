/*
 * Looks up the detail screen's thumbnail, info text, progress bar, sound checkbox and three
 * buttons under a root view. Each is kept in a final field with the type that callers use.
 */
package viet.dev.apps.sexygirlhd;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Views of res/layout/fragment_photo_detail.xml: the video's thumbnail and size, the download
 * progress, the sound choice and the Download / Cancel / Set buttons.
 */
public final class FragmentPhotoDetailBinding implements ViewBinding {
    private final View root;
    public final ImageView detailThumb;
    public final TextView detailInfo;
    public final ProgressBar downloadProgress;
    public final CheckBox soundCheck;
    public final View downloadButton;
    public final View cancelButton;
    public final View applyButton;

    /**
     * Each lookup runs once here. A null field means the id was not in the tree, and the
     * ImageView, ProgressBar and CheckBox fields also throw ClassCastException when the view under
     * their id is of another class.
     */
    private FragmentPhotoDetailBinding(View root) {
        this.root = root;
        detailThumb = root.findViewById(R.id.detailThumb);
        detailInfo = root.findViewById(R.id.detailInfo);
        downloadProgress = root.findViewById(R.id.downloadProgress);
        soundCheck = root.findViewById(R.id.soundCheck);
        downloadButton = root.findViewById(R.id.downloadButton);
        cancelButton = root.findViewById(R.id.cancelButton);
        applyButton = root.findViewById(R.id.applyButton);
    }

    /**
     * Makes a new binding on every call.
     */
    public static FragmentPhotoDetailBinding bind(View view) {
        return new FragmentPhotoDetailBinding(view);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
