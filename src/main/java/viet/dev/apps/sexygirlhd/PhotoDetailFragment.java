/*
 * Shows one video entry, downloads it through the activity and hands the downloaded file to the
 * video wallpaper service. The entry travels as a nested Bundle under one argument key: toBundle
 * builds it and fromEntryBundle reads it back, so newInstance, saveState and fromBundle share one
 * format. The activity runs the download and reports through the ProgressCallback methods, which
 * switch the visible buttons between the download, in-progress and apply states. videoFile is set
 * only by onComplete, and it is the file that applyVideoWallpaper writes to preferences.
 */
package viet.dev.apps.sexygirlhd;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.File;

import viet.dev.apps.sexygirlhd.videorcm.livevideo.VWPService;

/**
 * Screen 18: one video. Download fetches it into the data store's download folder with progress
 * (Cancel stops it); a downloaded video is set as the video wallpaper: its path and size go to
 * lockscreen_wp_vwp_current_info and the live wallpaper picker opens on VWPService. Back returns
 * to Home as it was.
 */
public class PhotoDetailFragment extends BaseFragment implements ProgressCallback {
    /**
     * saveState writes under this same key, which is why fromBundle can copy a saved bundle
     * straight into the arguments.
     */
    private static final String KEY_ENTRY = "extraVideoEntry";

    public FragmentPhotoDetailBinding binding;
    public PhotoEntry entry;
    /**
     * Stays null until onComplete, and applyVideoWallpaper does nothing while it is null.
     */
    public File videoFile;

    public static PhotoDetailFragment newInstance(PhotoEntry photoEntry) {
        PhotoDetailFragment fragment = new PhotoDetailFragment();
        Bundle args = new Bundle();
        args.putBundle(KEY_ENTRY, toBundle(photoEntry));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The state saved by saveState. A null bundle gives a screen without a video, which goes
     * back home.
     */
    public static PhotoDetailFragment fromBundle(Bundle bundle) {
        PhotoDetailFragment fragment = new PhotoDetailFragment();
        if (bundle != null) {
            // A copy, so the caller's bundle and the fragment's arguments are separate maps.
            fragment.setArguments(new Bundle(bundle));
        }
        return fragment;
    }

    public Bundle saveState() {
        Bundle outState = new Bundle();
        // Before onViewCreated has read an entry, the returned bundle is empty, and fromBundle on
        // it yields a screen that goes home.
        if (entry != null) {
            outState.putBundle(KEY_ENTRY, toBundle(entry));
        }
        return outState;
    }

    public void handleBack() {
        if (activity != null) {
            // Passes -1 rather than a position, unlike PhotoListFragment.handleBack, which passes
            // the current photo.
            activity.showHomeAt(-1);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_photo_detail;
    }

    @Override
    public String getScreenName() {
        return "VideoDetail";
    }

    @Override
    public boolean isTopLevel() {
        return true;
    }

    @Override
    public int getScreenId() {
        return 18;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding = FragmentPhotoDetailBinding.bind(view);
        Bundle args = getArguments();
        Bundle entryBundle = args != null ? args.getBundle(KEY_ENTRY) : null;
        // With no entry to show, handleBack is handed to activity.runOnResume instead of being
        // called here. Nothing below runs, so entry, the listeners and videoFile stay unset.
        if (entryBundle == null) {
            activity.runOnResume(this::handleBack);
            return;
        }
        entry = fromEntryBundle(entryBundle);
        ImageLoader.load(binding.detailThumb, entry.urlThumb, R.drawable.not_found, null);
        binding.detailInfo.setText(getString(R.string.video_info, entry.width, entry.height, entry.duration));
        // The switch reads and writes the lockscreen_wp_vwp_enable_sound preference directly, so
        // its state is shared with any other reader of that key.
        binding.soundCheck.setChecked(activity.getPrefBoolean("lockscreen_wp_vwp_enable_sound"));
        binding.soundCheck.setOnCheckedChangeListener((button, checked) -> activity.putPrefBoolean("lockscreen_wp_vwp_enable_sound", checked));
        binding.downloadButton.setOnClickListener(v -> startDownload());
        // Cancel goes by entry.downloadId, the same key used below to find a download that is
        // still running.
        binding.cancelButton.setOnClickListener(v -> activity.cancelDownload(entry.downloadId));
        binding.applyButton.setOnClickListener(v -> applyVideoWallpaper());
        // A file already in the download folder under entry.getFileName() counts as downloaded, so
        // the screen opens straight in the apply state and starts no download.
        File file = new File(activity.getDataStore().getDownloadDir(false), entry.getFileName());
        if (file.isFile()) {
            onComplete(file);
        } else if (activity.downloadTasks.containsKey(entry.downloadId)) {
            // A download started earlier is still running: it reports to this screen from now on.
            startDownload();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that late progress callbacks, which check binding for null, leave the views
        // of a destroyed layout alone.
        binding = null;
    }

    private void startDownload() {
        // Shows the in-progress state at 0% before the activity starts the download, and passes
        // this fragment as the ProgressCallback.
        if (isNotReady() || !activity.checkConnection()) {
            return;
        }
        showDownloading(0);
        activity.downloadVideo(entry, this);
    }

    private void showDownloading(int percent) {
        binding.downloadButton.setVisibility(View.GONE);
        binding.applyButton.setVisibility(View.GONE);
        binding.cancelButton.setVisibility(View.VISIBLE);
        binding.downloadProgress.setVisibility(View.VISIBLE);
        binding.downloadProgress.setProgress(percent);
        binding.detailInfo.setText(getString(R.string.video_downloading, percent));
    }

    @Override
    public void onProgress(int percent) {
        // Download callbacks can arrive after onDestroyView has cleared binding, so they return
        // without touching any view.
        if (isNotReady() || binding == null) {
            return;
        }
        showDownloading(percent);
    }

    @Override
    public void onComplete(File file) {
        // Stored before the readiness check, so videoFile is set even when the views are not
        // updated.
        videoFile = file;
        if (isNotReady() || binding == null) {
            return;
        }
        binding.downloadProgress.setVisibility(View.GONE);
        binding.cancelButton.setVisibility(View.GONE);
        binding.downloadButton.setVisibility(View.GONE);
        binding.applyButton.setVisibility(View.VISIBLE);
        // Restores the size and duration text that showDownloading replaced with a percentage.
        binding.detailInfo.setText(getString(R.string.video_info, entry.width, entry.height, entry.duration));
    }

    @Override
    public void onFailed(boolean cancelled) {
        if (isNotReady() || binding == null) {
            return;
        }
        binding.downloadProgress.setVisibility(View.GONE);
        binding.cancelButton.setVisibility(View.GONE);
        binding.downloadButton.setVisibility(View.VISIBLE);
        binding.detailInfo.setText(getString(R.string.video_info, entry.width, entry.height, entry.duration));
        // A cancel only resets the buttons; any other failure also shows an error toast.
        if (!cancelled) {
            activity.showErrorToast(R.string.msg_download_failed);
        }
    }

    /**
     * VWPService plays the file named in lockscreen_wp_vwp_current_info at the stored size. As
     * with the photo wallpaper, pendingLockscreen marks the picker as open unless restart-free.
     */
    private void applyVideoWallpaper() {
        if (isNotReady() || videoFile == null || !activity.canPerformClick()) {
            return;
        }
        try {
            // Stores the file path under p and the entry's width and height under w and h, as one
            // JSON string. For example, a 1080 by 1920 video gives {"p":"<absolute
            // path>","w":1080,"h":1920}.
            JSONObject info = new JSONObject();
            info.put("p", videoFile.getAbsolutePath());
            info.put("w", entry.width);
            info.put("h", entry.height);
            PrefStore.getInstance().putString("lockscreen_wp_vwp_current_info", info.toString());
        } catch (Exception e) {
            e.printStackTrace();
            // If the JSON cannot be built or stored, the method stops before it touches
            // pendingLockscreen or opens a picker.
            return;
        }
        if (!AppSettings.getInstance().isRestartFree()) {
            AppSettings.getInstance().pendingLockscreen = true;
        }
        try {
            // Asks the system picker to preview VWPService directly. If that intent cannot be
            // started, the catch falls back to the general live wallpaper chooser.
            startActivity(new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
                    .putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(activity, VWPService.class)));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
            } catch (Exception e2) {
                e2.printStackTrace();
                Toast.makeText(activity, R.string.error_wallpaper_chooser, Toast.LENGTH_LONG).show();
                // Neither picker could open, so the flag set above is cleared again and the user
                // sees an error toast.
                AppSettings.getInstance().pendingLockscreen = false;
            }
        }
    }

    /**
     * Keeps only the fields this screen and PhotoEntry.getFileName read. Fields such as server,
     * url and isDLed are lost in the round trip.
     */
    private static Bundle toBundle(PhotoEntry entry) {
        Bundle bundle = new Bundle();
        bundle.putInt("idDb", entry.idDb);
        bundle.putString("idData", entry.idData);
        bundle.putString("name", entry.name);
        bundle.putString("extension", entry.extension);
        bundle.putString("videoUrl", entry.videoUrl);
        bundle.putString("downloadId", entry.downloadId);
        bundle.putString("urlThumb", entry.urlThumb);
        bundle.putInt("width", entry.width);
        bundle.putInt("height", entry.height);
        bundle.putInt("duration", entry.duration);
        return bundle;
    }

    /**
     * A missing key reads back as 0 or null, so a bundle without one gives an entry with zero size
     * or no URL.
     */
    private static PhotoEntry fromEntryBundle(Bundle bundle) {
        PhotoEntry entry = new PhotoEntry();
        entry.idDb = bundle.getInt("idDb");
        entry.idData = bundle.getString("idData");
        entry.name = bundle.getString("name");
        entry.extension = bundle.getString("extension");
        entry.videoUrl = bundle.getString("videoUrl");
        entry.downloadId = bundle.getString("downloadId");
        entry.urlThumb = bundle.getString("urlThumb");
        entry.width = bundle.getInt("width");
        entry.height = bundle.getInt("height");
        entry.duration = bundle.getInt("duration");
        return entry;
    }
}
