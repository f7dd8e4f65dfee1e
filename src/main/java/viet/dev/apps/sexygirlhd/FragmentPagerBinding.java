/*
 * Treats the root view itself as the content frame and looks up the ViewPager inside it.
 */
package viet.dev.apps.sexygirlhd;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

/**
 * Views of res/layout/fragment_pager.xml: the photo pager and the frame it sits in.
 */
public final class FragmentPagerBinding implements ViewBinding {
    public final ViewGroup content;
    public final ViewPager viewPager;

    private FragmentPagerBinding(View root) {
        // The root is cast to ViewGroup, so bind throws ClassCastException when the layout's root
        // is not a ViewGroup. getRoot returns this same object.
        content = (ViewGroup) root;
        viewPager = root.findViewById(R.id.viewPager);
    }

    public static FragmentPagerBinding bind(View view) {
        return new FragmentPagerBinding(view);
    }

    @Override
    public View getRoot() {
        return content;
    }
}
