/*
 * Looks up the main layout's toolbar and ad container once after inflating.
 */
package viet.dev.apps.sexygirlhd;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Views of res/layout/main_layout.xml.
 */
public final class MainLayoutBinding implements ViewBinding {
    private final View root;
    public final View toolbar;
    public final ViewGroup adContainer;

    private MainLayoutBinding(View root) {
        this.root = root;
        this.toolbar = root.findViewById(R.id.toolbar);
        this.adContainer = root.findViewById(R.id.adContainer);
    }

    public static MainLayoutBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent, so the root's XML layout params take effect only once the
        // caller attaches it, for example through setContentView.
        return new MainLayoutBinding(inflater.inflate(R.layout.main_layout, null, false));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
