/*
 * Shows one downloaded file full screen and sets it as a wallpaper. All of its state lives in the
 * arguments Bundle: the file's Uri, the type of the screen it came from and that screen's saved
 * state. This is why saveState and fromBundle can rebuild the fragment exactly as it was. Each
 * wallpaper button calls apply, which reads the crop from the checkbox and the slider only at that
 * moment and hands the file, target and crop to the activity. Back rebuilds the earlier screen
 * from the stored state.
 */
package viet.dev.apps.sexygirlhd;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.File;

/**
 * Screen id 9: a downloaded photo, cut to the screen's shape (the slider moves the cut) or
 * whole, set as the home, lock or both wallpapers. Back returns to the screen it came from.
 */
public class PhotoViewerFragment extends BaseFragment {
    /**
     * Argument keys also travel inside the Bundle that saveState hands out, so fromBundle can only
     * read bundles written with these same keys.
     */
    private static final String EXTRA_LIST_STATE = "extraListState";
    private static final String EXTRA_TYPE = "extraType";
    private static final String EXTRA_FILE_URI = "extraFileUri";

    /**
     * Set in onViewCreated and read by getCrop, so a crop can only be asked for once the view
     * exists.
     */
    private CheckBox cropCheck;
    private SeekBar cropPosition;

    /** listState is the photo list's state when type is 1 (the screen it came from). */
    public static PhotoViewerFragment newInstance(Bundle listState, int type, Uri fileUri) {
        Bundle args = new Bundle();
        // A missing list state leaves the key out, and handleBack then passes null on.
        if (listState != null) {
            args.putBundle(EXTRA_LIST_STATE, listState);
        }
        args.putInt(EXTRA_TYPE, type);
        args.putParcelable(EXTRA_FILE_URI, fileUri);
        return fromBundle(args);
    }

    public static PhotoViewerFragment fromBundle(Bundle bundle) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        // Copies the bundle, so keys the caller puts into it later don't change the fragment's
        // arguments.
        fragment.setArguments(new Bundle(bundle));
        return fragment;
    }

    public Bundle saveState() {
        // A copy again: the caller can add to it without touching the live arguments.
        return new Bundle(getArguments());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_photo_viewer;
    }

    @Override
    public String getScreenName() {
        return "PhotoViewer";
    }

    @Override
    public int getScreenId() {
        return 9;
    }

    @Override
    public boolean isTopLevel() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        ImageLoader.load(view.findViewById(R.id.photoImage), getFile().getAbsolutePath(), R.drawable.not_found,
                new ImageLoader.Options(metrics.widthPixels, metrics.heightPixels));
        cropCheck = view.findViewById(R.id.cropCheck);
        cropPosition = view.findViewById(R.id.cropPosition);
        setOnClick(view.findViewById(R.id.btnHomeScreen), v -> apply(WallpaperTarget.HOME_SCREEN));
        setOnClick(view.findViewById(R.id.btnLockScreen), v -> apply(WallpaperTarget.LOCK_SCREEN));
        setOnClick(view.findViewById(R.id.btnBoth), v -> apply(WallpaperTarget.BOTH));
    }

    private File getFile() {
        // The argument must be set, because a missing Uri ends in a NullPointerException. Only the
        // Uri's path is used, so the Uri has to name a local file.
        Uri uri = getArguments().getParcelable(EXTRA_FILE_URI);
        return new File(uri.getPath());
    }

    public void apply(WallpaperTarget target) {
        // The crop is worked out on each press, so moving the slider between presses gives each
        // target its own cut.
        activity.setAsWallpaper(getFile(), target, getCrop());
    }

    /**
     * The part of the photo with the screen's shape, placed along the longer side by the
     * slider; null when the whole photo is used.
     */
    public CropRect getCrop() {
        if (!cropCheck.isChecked()) {
            return null;
        }
        // Only the header is decoded: inJustDecodeBounds fills outWidth and outHeight without
        // allocating any pixels.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(getFile().getAbsolutePath(), bounds);
        // A missing or unreadable file leaves the sizes at -1, so the whole photo is used instead
        // of dividing by a bad size.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Both ratios are width over height. at runs from 0 with the slider at its start to 1 with
        // it at max.
        float screen = (float) metrics.widthPixels / metrics.heightPixels;
        float photo = (float) bounds.outWidth / bounds.outHeight;
        float at = cropPosition.getProgress() / (float) cropPosition.getMax();
        // Example: a 1080x1920 screen gives 0.5625 and a 1600x900 photo gives about 1.778, so the
        // photo is wider. Then width = 0.5625 / 1.778 ≈ 0.316 of the photo, and with at = 0.5,
        // left = 0.684 × 0.5 ≈ 0.342. The kept band runs from 0.342 to 0.658 at full height, which
        // is 506x900 px, the screen's shape.
        if (photo > screen) {
            float width = screen / photo;
            float left = (1f - width) * at;
            return new CropRect(left, 0f, left + width, 1f);
        }
        // Otherwise the photo is as wide as or narrower than the screen, so it keeps its full
        // width and a band of height photo / screen. A 900x2000 photo (ratio 0.45) on that screen
        // keeps 0.8 of its height, starting at 0.2 × at. Equal ratios keep the whole photo.
        float height = photo / screen;
        float top = (1f - height) * at;
        return new CropRect(0f, top, 1f, top + height);
    }

    public boolean handleBack() {
        Bundle args = getArguments();
        // Back is always consumed here: the stored screen is rebuilt from its type and state, and
        // with no stored state the bundle passed on is null.
        activity.showFragmentFromBundle(args.getBundle(EXTRA_LIST_STATE), args.getInt(EXTRA_TYPE));
        return true;
    }
}
