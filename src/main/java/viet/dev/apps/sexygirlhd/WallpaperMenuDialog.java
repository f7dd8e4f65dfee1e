/*
 * Each of the four buttons is bound to a target through bind. A tap closes the dialog and passes
 * the target to the listener, and withCrop only shows or hides the crop button.
 */
package viet.dev.apps.sexygirlhd;

import android.app.Activity;
import android.view.View;

/**
 * The "set as" menu: home screen, lock screen, both, or crop first (when offered).
 */
public class WallpaperMenuDialog extends LayoutDialog {
    public interface Listener {
        void onSelected(WallpaperTarget target);
    }

    public WallpaperMenuDialog(Activity activity, boolean withCrop, Listener listener) {
        super(activity, R.layout.dialog_wallpaper_menu, true);
        bind(R.id.btnHomeScreen, WallpaperTarget.HOME_SCREEN, listener);
        bind(R.id.btnLockScreen, WallpaperTarget.LOCK_SCREEN, listener);
        bind(R.id.btnBoth, WallpaperTarget.BOTH, listener);
        // CROP is bound even when it will be hidden, since a GONE view can't be tapped.
        bind(R.id.btnCrop, WallpaperTarget.CROP, listener);
        findViewById(R.id.btnCrop).setVisibility(withCrop ? View.VISIBLE : View.GONE);
    }

    private void bind(int id, WallpaperTarget target, Listener listener) {
        findViewById(id).setOnClickListener(v -> {
            // The dialog is dismissed before the listener runs, so the menu is closed whatever the
            // listener does.
            dismiss();
            listener.onSelected(target);
        });
    }
}
