/*
 * Looks up the group bar, the video list and the empty text under a root view and keeps them in
 * typed final fields.
 */
package viet.dev.apps.sexygirlhd;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Views of res/layout/fragment_other_tab.xml: the video group buttons, the video grid and its
 * empty text.
 */
public final class FragmentOtherTabBinding implements ViewBinding {
    private final View root;
    public final LinearLayout groupBar;
    public final RecyclerView videoList;
    public final TextView videoEmpty;

    /**
     * findViewById is generic, so a view of a different class under one of these ids throws
     * ClassCastException while the binding is built, not later.
     */
    private FragmentOtherTabBinding(View root) {
        this.root = root;
        groupBar = root.findViewById(R.id.groupBar);
        videoList = root.findViewById(R.id.videoList);
        videoEmpty = root.findViewById(R.id.videoEmpty);
    }

    /**
     * Returns a new binding on every call.
     */
    public static FragmentOtherTabBinding bind(View view) {
        return new FragmentOtherTabBinding(view);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
