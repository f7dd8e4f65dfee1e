/*
 * Finds the home screen's tab, icon, label and title views once, in the constructor, and keeps
 * them in final fields. Callers use these fields instead of repeating findViewById.
 */
package viet.dev.apps.sexygirlhd;

import android.view.View;
import android.widget.TextView;

/**
 * Views of res/layout/fragment_home.xml.
 */
public final class FragmentHomeBinding implements ViewBinding {
    /**
     * Kept so that getRoot returns exactly the view that was passed to bind.
     */
    private final View root;
    public final View tabPhoto;
    public final View tabAlbum;
    public final View tabOther;
    public final View iconPhoto;
    public final View iconAlbum;
    public final View iconOther;
    public final TextView labelPhoto;
    public final TextView labelAlbum;
    public final TextView labelOther;
    public final TextView title;

    /**
     * findViewById returns null for an id that is not in this view tree. Nothing here checks for
     * that, so a missing view fails only when its field is first used.
     */
    private FragmentHomeBinding(View root) {
        this.root = root;
        tabPhoto = root.findViewById(R.id.tabPhoto);
        tabAlbum = root.findViewById(R.id.tabAlbum);
        tabOther = root.findViewById(R.id.tabOther);
        iconPhoto = root.findViewById(R.id.iconPhoto);
        iconAlbum = root.findViewById(R.id.iconAlbum);
        iconOther = root.findViewById(R.id.iconOther);
        labelPhoto = root.findViewById(R.id.labelPhoto);
        labelAlbum = root.findViewById(R.id.labelAlbum);
        labelOther = root.findViewById(R.id.labelOther);
        title = root.findViewById(R.id.title);
    }

    /**
     * Every call builds a new binding and runs all the lookups again. Nothing is cached on the
     * view.
     */
    public static FragmentHomeBinding bind(View view) {
        return new FragmentHomeBinding(view);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
