/*
 * Wraps Dialog so a caller gets a titleless dialog holding one layout, cancelable or not.
 */
package viet.dev.apps.sexygirlhd;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

/**
 * A dialog that shows one layout; the caller finds its views and sets the listeners.
 */
public class LayoutDialog extends Dialog {
    public LayoutDialog(Activity activity, int layoutRes, boolean cancelable) {
        super(activity);
        // The no-title request must come before setContentView, or the window refuses it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutRes);
        setCancelable(cancelable);
    }
}
