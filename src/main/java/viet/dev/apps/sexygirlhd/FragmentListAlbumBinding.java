/*
 * Looks up the album screen's views under a root view once and keeps them in final fields. getRoot
 * returns the same root.
 */
package viet.dev.apps.sexygirlhd;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Views of res/layout/fragment_list_album.xml: the album grid, its empty view and the buttons.
 */
public final class FragmentListAlbumBinding implements ViewBinding {
    private final View root;
    public final RecyclerView recyclerView;
    public final View emptyView;
    public final View intervalButton;
    public final View startButton;
    public final View nextButton;
    public final View switchRcmButton;
    public final TextView intervalText;

    /**
     * The lookups happen only here. A view added to the tree later, or replaced under the same id,
     * is not reflected in these fields.
     */
    private FragmentListAlbumBinding(View root) {
        this.root = root;
        recyclerView = root.findViewById(R.id.recyclerView);
        emptyView = root.findViewById(R.id.emptyView);
        intervalButton = root.findViewById(R.id.intervalButton);
        startButton = root.findViewById(R.id.startButton);
        nextButton = root.findViewById(R.id.nextButton);
        switchRcmButton = root.findViewById(R.id.switchRcmButton);
        intervalText = root.findViewById(R.id.intervalText);
    }

    /**
     * Builds a new binding on every call. Callers that want to reuse the lookups keep the returned
     * object.
     */
    public static FragmentListAlbumBinding bind(View view) {
        return new FragmentListAlbumBinding(view);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
