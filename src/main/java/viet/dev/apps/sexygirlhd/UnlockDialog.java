/*
 * Wraps one LayoutDialog made on the first show and reused after that. Each show sets a new title,
 * message and callback. Every way out, either button or a cancel, goes through finish, which hands
 * the result to that show's callback at most once.
 */
package viet.dev.apps.sexygirlhd;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

/**
 * The "watch an ad to unlock" choice: the callback gets 1 when the user chooses the ad, 0 when
 * the dialog is cancelled.
 */
public class UnlockDialog {
    public interface Callback {
        void onResult(int result);
    }

    private final Activity activity;
    private Dialog dialog;
    private Callback callback;

    public UnlockDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(int titleRes, int messageRes, Callback cb) {
        // Listeners are bound once, together with the dialog. They call finish, which reads
        // whatever callback is current, so a later show needs no new listeners.
        if (dialog == null) {
            dialog = new LayoutDialog(activity, R.layout.dialog_unlock_photo, true);
            dialog.findViewById(R.id.btnWatchAd).setOnClickListener(v -> finish(1));
            dialog.findViewById(R.id.btnCancel).setOnClickListener(v -> finish(0));
            dialog.setOnCancelListener(d -> finish(0));
        }
        // A second show before the first answer replaces the earlier callback, which then never
        // hears back.
        callback = cb;
        ((TextView) dialog.findViewById(R.id.txtTitle)).setText(titleRes);
        ((TextView) dialog.findViewById(R.id.txtMessage)).setText(messageRes);
        dialog.show();
    }

    private void finish(int result) {
        dialog.dismiss();
        Callback cb = callback;
        // The callback is cleared before the call, so a second finish before the next show finds
        // nothing to call. It also lets the callback call show again and set a fresh one.
        callback = null;
        if (cb != null) {
            cb.onResult(result);
        }
    }
}
