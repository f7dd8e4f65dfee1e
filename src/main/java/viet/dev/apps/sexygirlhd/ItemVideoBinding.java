/*
 * Looks up the video item's thumbnail and duration views once, so OtherTabFragment's adapter can
 * bind them without searching each time.
 */
package viet.dev.apps.sexygirlhd;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of res/layout/item_video.xml: one video's thumbnail and duration.
 */
public final class ItemVideoBinding implements ViewBinding {
    private final View root;
    public final ImageView videoThumb;
    public final TextView videoDuration;

    private ItemVideoBinding(View root) {
        this.root = root;
        videoThumb = root.findViewById(R.id.videoThumb);
        videoDuration = root.findViewById(R.id.videoDuration);
    }

    /**
     * onCreateViewHolder passes false here, because the RecyclerView attaches the item itself.
     */
    public static ItemVideoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return new ItemVideoBinding(inflater.inflate(R.layout.item_video, parent, attach));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
