/*
 * A dialog built from R.layout.dialog_review whose two buttons and cancel listener all end in the
 * Callback. The force flag decides both whether the cancel button shows and whether the dialog can
 * be cancelled at all.
 */
package viet.dev.apps.sexygirlhd;

import android.app.Activity;
import android.view.View;

/**
 * Asks the user to update the app (or move to its new package). A forced dialog has no cancel
 * button and cannot be dismissed.
 */
public class ReviewDialog extends LayoutDialog {
    public interface Callback {
        void onCancel();

        void onUpdate(boolean force);
    }

    public ReviewDialog(Activity activity, boolean force, Callback callback) {
        // The third argument is !force, so a forced dialog can't be cancelled and its cancel
        // listener never fires.
        super(activity, R.layout.dialog_review, !force);
        View cancel = findViewById(R.id.btnReviewCancel);
        cancel.setVisibility(force ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(v -> {
            // dismiss does not fire the cancel listener, so onCancel runs once per tap. Back or an
            // outside tap reaches onCancel once, through the listener below.
            dismiss();
            callback.onCancel();
        });
        findViewById(R.id.btnReviewUpdate).setOnClickListener(v -> {
            dismiss();
            callback.onUpdate(force);
        });
        setOnCancelListener(dialog -> callback.onCancel());
    }
}
