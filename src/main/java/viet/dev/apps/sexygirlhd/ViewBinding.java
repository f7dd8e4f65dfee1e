/*
 * Lets code handle any binding the same way; the only shared member is the inflated root view.
 */
package viet.dev.apps.sexygirlhd;

import android.view.View;

/**
 * Common type of the hand-written binding classes: each holds the views of one layout.
 */
public interface ViewBinding {
    View getRoot();
}
