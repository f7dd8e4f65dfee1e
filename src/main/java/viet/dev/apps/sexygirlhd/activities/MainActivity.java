/*
 * Runs the app's main screen. It swaps Home, photo list, photo viewer and photo detail fragments
 * in one container. Fragments call its public loaders with a listener; each loader reads photo
 * pages from the database on a background task, writes them into an album cache or a data store,
 * and hands the result back in post-execute through a listener field. Lifecycle methods count
 * screen-on time and log analytics, and onSaveInstanceState and onRestoreInstanceState carry the
 * current fragment across recreation by numeric id. EventBus handlers, registered at the end of
 * onCreate, track live-wallpaper and lockscreen state and forward loaded photos to the Home
 * fragment.
 */
package viet.dev.apps.sexygirlhd.activities;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import viet.dev.apps.sexygirlhd.R;
import viet.dev.apps.sexygirlhd.IntPrefEntry;
import viet.dev.apps.sexygirlhd.WallpaperTarget;
import viet.dev.apps.sexygirlhd.UrlOpener;
import viet.dev.apps.sexygirlhd.app.MyApplication;
import viet.dev.apps.sexygirlhd.LongPrefEntry;
import viet.dev.apps.sexygirlhd.UnlockDialog;
import viet.dev.apps.sexygirlhd.PrefStore;
import viet.dev.apps.sexygirlhd.PhotoDetailFragment;
import viet.dev.apps.sexygirlhd.DownloadHelper;
import viet.dev.apps.sexygirlhd.RewardedAdFailedEvent;
import viet.dev.apps.sexygirlhd.AppSettings;
import viet.dev.apps.sexygirlhd.PhotoPageResult;
import viet.dev.apps.sexygirlhd.StringPrefEntry;
import viet.dev.apps.sexygirlhd.OnDoneCallback;
import viet.dev.apps.sexygirlhd.LiveWallpaperPhoto;
import viet.dev.apps.sexygirlhd.ConfigItem;
import viet.dev.apps.sexygirlhd.NamedLongEvent;
import viet.dev.apps.sexygirlhd.PhotoPage;
import viet.dev.apps.sexygirlhd.DownloadTask;
import viet.dev.apps.sexygirlhd.DbCleaner;
import viet.dev.apps.sexygirlhd.PhotoPageListener;
import viet.dev.apps.sexygirlhd.ConfigKey;
import viet.dev.apps.sexygirlhd.PhotoLoadedEvent;
import viet.dev.apps.sexygirlhd.PhotoItem;
import viet.dev.apps.sexygirlhd.AlbumPage;
import viet.dev.apps.sexygirlhd.AdError;
import viet.dev.apps.sexygirlhd.PhotoRef;
import viet.dev.apps.sexygirlhd.LocalDataStore;
import com.google.android.play.core.review.ReviewManager;
import viet.dev.apps.sexygirlhd.PhotoListListener;
import viet.dev.apps.sexygirlhd.PhotoGroup;
import com.google.android.play.core.review.ReviewManagerFactory;
import viet.dev.apps.sexygirlhd.Analytics;
import viet.dev.apps.sexygirlhd.PhotoSelectedEvent;
import viet.dev.apps.sexygirlhd.PhotoListPage;
import viet.dev.apps.sexygirlhd.InstallerInfo;
import viet.dev.apps.sexygirlhd.LayoutDialog;
import viet.dev.apps.sexygirlhd.LiveWallpaperActiveEvent;
import viet.dev.apps.sexygirlhd.live.MyWallpaperService;
import viet.dev.apps.sexygirlhd.ProgressCallback;
import viet.dev.apps.sexygirlhd.VideoActiveEvent;
import viet.dev.apps.sexygirlhd.AlbumCache;
import viet.dev.apps.sexygirlhd.RewardEvent;
import viet.dev.apps.sexygirlhd.AdManager;
import viet.dev.apps.sexygirlhd.ComponentInit;
import viet.dev.apps.sexygirlhd.RewardReadyEvent;
import viet.dev.apps.sexygirlhd.FileCallback;
import viet.dev.apps.sexygirlhd.ShowRewardEvent;
import viet.dev.apps.sexygirlhd.WallpaperNotifier;
import viet.dev.apps.sexygirlhd.CropRect;
import viet.dev.apps.sexygirlhd.AdListener;
import viet.dev.apps.sexygirlhd.InterstitialEvent;
import viet.dev.apps.sexygirlhd.BaseMainActivity;
import viet.dev.apps.sexygirlhd.ConfigLoader;
import viet.dev.apps.sexygirlhd.MainLayoutBinding;
import viet.dev.apps.sexygirlhd.BitmapLoader;
import viet.dev.apps.sexygirlhd.AppLifecycle;
import viet.dev.apps.sexygirlhd.RewardCallback;
import viet.dev.apps.sexygirlhd.UnlockCallback;
import viet.dev.apps.sexygirlhd.CacheCleaner;
import viet.dev.apps.sexygirlhd.AsyncDataTask;
import viet.dev.apps.sexygirlhd.DatabaseManager;
import viet.dev.apps.sexygirlhd.ConfigSnapshot;
import org.greenrobot.eventbus.EventBus;
import viet.dev.apps.sexygirlhd.PhotoListFragment;
import viet.dev.apps.sexygirlhd.PhotoEntry;
import viet.dev.apps.sexygirlhd.ReviewDialog;
import viet.dev.apps.sexygirlhd.AnalyticsEvent;
import viet.dev.apps.sexygirlhd.AsyncCallback;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import viet.dev.apps.sexygirlhd.HomeFragment;
import viet.dev.apps.sexygirlhd.FileDownloadTask;
import viet.dev.apps.sexygirlhd.PhotoViewerFragment;
import viet.dev.apps.sexygirlhd.DataReset;
import viet.dev.apps.sexygirlhd.BoolPrefEntry;
import viet.dev.apps.sexygirlhd.AnalyticsEntry;
import viet.dev.apps.sexygirlhd.CrashInit;
import androidx.core.app.NotificationManagerCompat;

public class MainActivity extends BaseMainActivity {
    public UnlockDialog unlockDialog;
    public AlbumCache albumCache;
    public MainLayoutBinding binding;
    public ArrayList<PhotoRef> photoList;
    public LocalDataStore dataStore;
    /**
     * Caches the answer of needsRestart: -1 means the prefs have not been read yet, 1 means a
     * restart is wanted, and 0 means none is wanted or the user declined it in the restart dialog.
     */
    public int restartState = -1;
    public final ConfigLoader stateHelper = new ConfigLoader();
    /**
     * Listener for the incremental album loads started by loadPreviousAlbumPage and
     * loadNextAlbumPage. notifyLoading and both of those loaders report to it, and
     * clearPageListener drops it before a screen switch so late results reach no listener.
     */
    public PhotoPageListener pendingPageListener;
    /**
     * Listener for loadAlbumPage and loadAlbumPageWithCount. It is kept in a field, so
     * post-execute reports to whichever listener was set most recently, not necessarily the one
     * passed with that call.
     */
    public PhotoPageListener albumPageListener = null;
    public PhotoListListener photoListListener = null;
    /**
     * Lets only one preloadPhotoData task run at a time. It is cleared in that task's post-execute
     * step, or at once if scheduling throws.
     */
    public boolean isLoadingPhotos = false;
    /**
     * Set by initAfterStart so that the first onResume after creation skips the expiry checks and
     * the ResumeApp log.
     */
    public boolean skipNextResume = false;
    /**
     * Home fragment state saved before a detail screen opens. showHomeWithPosition uses it once
     * and clears it, and onSaveInstanceState carries it across recreation.
     */
    public Bundle homeInstanceState;
    /**
     * Wall-clock milliseconds at onCreate, or the value restored from saved state.
     * recordScreenOnTime measures the session length from it.
     */
    public long startLoginTime = 0L;
    public long pauseTime;
    public long resumeTime = 0L;
    /**
     * Foreground time in whole seconds, added to in onPause for each resume/pause pair.
     */
    public long screenOnTotal = 0L;
    public boolean isTabVideoRcm;
    /**
     * Counts the calls to showRateDialogIfNeeded made while rating is still wanted. The dialog
     * opens only on the fifth call.
     */
    public int rateCounter = 0;
    public String screenName;
    public Dialog restartDialog;
    public Dialog rateDialog;
    public File downloadFolder;
    public File tmpDownloadFolder;
    public boolean isDestroyed;
    /**
     * Caches the answer of shouldShowRateDialog with the same -1/1/0 scheme as restartState.
     * markAsRated sets it to 0.
     */
    public int reviewState = -1;
    /**
     * Active downloads keyed by id. The map is passed to DownloadHelper, and cancelDownload looks
     * tasks up in it.
     */
    public final LinkedHashMap<String, DownloadTask> downloadTasks = new LinkedHashMap<>();
    public boolean isLiveWallpaperActive = false;

    @Override
    public String getScreenName() {
        // Falls back to the fixed name when setScreenName has not run or has set an empty name.
        return TextUtils.isEmpty(screenName) ? "MainActivity" : screenName;
    }

    public int getToolbarHeight() {
        return binding.toolbar.getHeight();
    }

    public ArrayList<PhotoRef> getPhotoList() {
        return photoList;
    }

    public int getPhotoCount() {
        ArrayList<PhotoRef> photoList = this.photoList;
        // Returns -1 when the list has never been set, and preloadPhotoData uses that to load the
        // list once. An empty list gives 0.
        return photoList != null ? photoList.size() : -1;
    }

    public void setPhotoList(ArrayList<PhotoRef> photoList) {
        this.photoList = photoList;
    }

    public String getPhotoUrl(PhotoRef photoRef) {
        return photoRef.getUrl();
    }

    public void addPhoto(PhotoRef photoRef) {
        if (photoList == null) {
            photoList = new ArrayList<>();
        }
        photoList.add(photoRef);
    }

    public boolean isPhotoInList(int albumId, int photoId) {
        try {
            // Scans linearly and needs both the album id and the photo id to match. A null or
            // empty list gives false, while any exception during the scan is reported as true.
            if (photoList != null && !photoList.isEmpty()) {
                for (PhotoRef ref : this.photoList) {
                    if (ref.idAlbumRcm == albumId && ref.idPhotoRcm == photoId) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Throwable e) {
            e.printStackTrace();
            return true;
        }
    }

    public LocalDataStore getDataStore() {
        // Created lazily. releaseDataStore nulls the field on destroy, so a later call builds a
        // fresh store.
        if (dataStore == null) {
            dataStore = new LocalDataStore();
        }
        return dataStore;
    }

    public AlbumCache getAlbumCache() {
        if (albumCache == null) {
            albumCache = new AlbumCache(false);
        }
        return albumCache;
    }

    @Override
    public boolean isFullscreenMode() {
        return true;
    }

    /**
     * Acts only when the main container currently holds the Home fragment, and does nothing
     * otherwise; the two helpers below follow the same rule.
     */
    public void refreshHomeFragmentData() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.mainFrameContent);
        if (fragment instanceof HomeFragment) {
            ((HomeFragment) fragment).selectHome();
        }
    }

    /**
     * Completion callback for loadAlbum. The albums are reset first, so Home's reload(false) reads
     * the new album type.
     */
    private void resetHomeFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.mainFrameContent);
        if (fragment instanceof HomeFragment) {
            getAlbumCache().resetAlbums();
            ((HomeFragment) fragment).reload(false);
        }
    }

    /**
     * Completion callback for loadDataStore. The store's entries are cleared first, so Home's
     * reload(true) starts from an empty store.
     */
    private void refreshHomeFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.mainFrameContent);
        if (fragment instanceof HomeFragment) {
            getDataStore().resetEntries();
            ((HomeFragment) fragment).reload(true);
        }
    }

    public void showHomeAt(int page) {
        // Like the other show methods, returns without any change when the UI is blocked.
        if (isUiBlocked()) {
            return;
        }
        // The page listener is dropped before the switch, so an album load still in flight cannot
        // report into the list screen being left.
        clearPageListener();
        showHomeWithPosition(page);
    }

    public void showHome() {
        if (isUiBlocked()) {
            return;
        }
        showFragment(HomeFragment.newInstance(null));
    }

    public void showFragmentFromBundle(Bundle bundle, int type) {
        if (isUiBlocked()) {
            return;
        }
        // Type 1 rebuilds the photo list from the bundle. Every other type, including unknown
        // ones, falls back to a fresh Home.
        if (type == 1) {
            showFragment(PhotoListFragment.fromBundle(bundle));
            return;
        }
        showHome();
    }

    /**
     * Returns a bundle only when the type is 1 and the photo list is on screen. Otherwise, or on
     * any exception, it returns null.
     */
    public final Bundle getFragmentBundle(int type) {
        Bundle bundle = null;
        try {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.mainFrameContent);
            if (fragment != null && type == 1 && fragment instanceof PhotoListFragment) {
                bundle = ((PhotoListFragment) fragment).saveState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bundle;
    }

    /**
     * Tags the visible fragment's own state with its id under extraCurrentFragment: 0 for Home, 1
     * for the photo list, 9 for the viewer and 18 for the detail screen. restoreFragment switches
     * on the same ids, so a new fragment type needs a matching case in both methods. Any other
     * fragment, or a failure, returns null, and onSaveInstanceState then stores only
     * currentFragmentId.
     */
    public final Bundle saveFragmentState() {
        try {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.mainFrameContent);
            if (fragment != null) {
                if (fragment instanceof HomeFragment) {
                    Bundle fragmentState = ((HomeFragment) fragment).saveState();
                    fragmentState.putInt("extraCurrentFragment", 0);
                    return fragmentState;
                } else if (fragment instanceof PhotoListFragment) {
                    Bundle fragmentState = ((PhotoListFragment) fragment).saveState();
                    // The list state also records how many photos the album cache holds at save
                    // time.
                    fragmentState.putInt("extraNumPhoto", getAlbumCache().getPhotoCount());
                    fragmentState.putInt("extraCurrentFragment", 1);
                    return fragmentState;
                } else if (fragment instanceof PhotoViewerFragment) {
                    Bundle fragmentState = ((PhotoViewerFragment) fragment).saveState();
                    fragmentState.putInt("extraCurrentFragment", 9);
                    return fragmentState;
                } else if (fragment instanceof PhotoDetailFragment) {
                    Bundle fragmentState = ((PhotoDetailFragment) fragment).saveState();
                    fragmentState.putInt("extraCurrentFragment", 18);
                    return fragmentState;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final void restoreFragment(Bundle savedBundle) {
        Fragment fragment;
        // onRestoreInstanceState sets currentFragmentId just before it calls this method; any
        // unknown id rebuilds Home.
        switch (currentFragmentId) {
            case 1:
                fragment = PhotoListFragment.newInstance(savedBundle, 0);
                break;
            case 9:
                // The viewer cannot be rebuilt without its bundle, so a null bundle lands on Home.
                fragment = savedBundle != null ? PhotoViewerFragment.fromBundle(savedBundle) : HomeFragment.newInstance(null);
                break;
            case 18:
                fragment = PhotoDetailFragment.fromBundle(savedBundle);
                break;
            default:
                fragment = HomeFragment.newInstance(savedBundle);
                break;
        }
        showFragment(fragment);
        // A wallpaper set still pending when the activity was recreated is treated as done. The
        // flag is cleared, the success toast waits for the next resume, and a restart event is
        // logged. Any other pending flag is only cleared.
        if (AppSettings.getInstance().pendingSetAs) {
            AppSettings.getInstance().clearPending();
            runOnResume(this::showSetAsSuccess);
            Analytics.logEventParam("SetAsRestartEvent", false, false, new AnalyticsEvent("OtherActions", getScreenTag()));
        } else if (AppSettings.getInstance().hasPendingFlag()) {
            AppSettings.getInstance().clearPending();
        }
    }

    public final void saveHomeBundle() {
        try {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.mainFrameContent);
            if (fragment instanceof HomeFragment) {
                homeInstanceState = ((HomeFragment) fragment).saveState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void clearPageListener() {
        pendingPageListener = null;
    }

    /**
     * Uses the saved Home state once and clears the field, so a second call starts fresh. A page
     * other than -1 is nested under EXTRA_LIST_PHOTO. For example, page 7 adds {EXTRA_LIST_PHOTO:
     * {extraCurrentPosition: 7}} to the saved state, or to a new bundle when none was saved.
     */
    public void showHomeWithPosition(int page) {
        try {
            Bundle outState = homeInstanceState;
            if (outState != null) {
                homeInstanceState = null;
            }
            if (page != -1) {
                if (outState == null) {
                    outState = new Bundle();
                }
                Bundle listPhotoState = new Bundle();
                listPhotoState.putInt("extraCurrentPosition", page);
                outState.putBundle("EXTRA_LIST_PHOTO", listPhotoState);
            }
            showFragment(HomeFragment.newInstance(outState));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void forwardPhotoLoaded(PhotoLoadedEvent event) {
        try {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.mainFrameContent);
            if (fragment instanceof HomeFragment) {
                ((HomeFragment) fragment).forwardEvent(event);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here, before the layout is inflated, leaves binding null and skips EventBus
        // registration.
        if (isActivityFinishing()) {
            return;
        }
        if (savedInstanceState != null) {
            try {
                // If the state helper reports the saved timeSaveState as expired, creation stops
                // here. If the check itself throws, creation goes on.
                if (stateHelper.isStateExpired(this, savedInstanceState.getLong("timeSaveState", 0L), 0L)) {
                    return;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        binding = MainLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        isDestroyed = false;
        try {
            AdManager.getInstance().attachBanner(this, binding.adContainer);
            // The session clock starts only after the banner is attached. If attaching throws,
            // startLoginTime stays 0 and recordScreenOnTime later logs nothing.
            startLoginTime = System.currentTimeMillis();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        initAfterStart();
        // Each cache is created here if it does not exist yet and is initialised once per activity
        // instance.
        getAlbumCache().init(this);
        getDataStore().init();
        // Restores the lockscreen state from the pref last written by setVwpActive. The sticky
        // VideoActiveEvent replayed in onResume then updates it.
        isVwpActive = getPrefBoolean("lockscreen_wp_vwp_is_active");
        // With saved state, onRestoreInstanceState rebuilds the fragment through restoreFragment,
        // so Home is added here only on a fresh start.
        if (savedInstanceState == null) {
            showFragment(HomeFragment.newInstance(null));
        }
        onCreateFinished();
        // Registration comes last, so event handlers do not run before the caches and the first
        // fragment are in place.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        try {
            // This is set first, so delayed callbacks already queued (clearPendingLiveWallpaper,
            // clearPendingLockscreen, the set-as delay) return without acting.
            isDestroyed = true;
            DatabaseManager.closeDatabase();
            releaseActivityResources();
            releaseAlbumCache();
            releaseDataStore();
            // Takes the prefs gathered by the base class before the session is marked inactive.
            // More entries are appended below, and savePrefList writes them all at once.
            ArrayList<ConfigItem> exitPrefs = getExitPrefs();
            setSessionActive(false);
            // A restart or a configuration change skips global teardown and the logout
            // timestamp. Only the exit prefs gathered so far are saved.
            if (!AppSettings.getInstance().isRestarting() && !isChangingConfigurations()) {
                DataReset.reset();
                ComponentInit.shutdown();
                AppLifecycle.onExit();
                CrashInit.stop();
                long currentTimeMillis = System.currentTimeMillis();
                exitPrefs.add(new LongPrefEntry("pref_last_time_logout", currentTimeMillis));
                // Returns the new lifetime screen-on total, or 0 when nothing was counted; with 0
                // the stored total is left unchanged.
                long totalScreenOnTime = recordScreenOnTime(currentTimeMillis);
                if (totalScreenOnTime > 0L) {
                    exitPrefs.add(new LongPrefEntry("total_time_screen_on", totalScreenOnTime));
                }
                DbCleaner.cleanup();
                AppSettings.destroyInstance();
            }
            savePrefList(exitPrefs);
            hideLoading();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Unregistering sits outside the try, so it still happens when the teardown above throws.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public final void releaseActivityResources() {
        releaseBaseResources();
    }

    public final void releaseAlbumCache() {
        if (albumCache != null) {
            try {
                albumCache.release();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            albumCache = null;
        }
    }

    public final void releaseDataStore() {
        if (dataStore != null) {
            try {
                dataStore.release();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            dataStore = null;
        }
    }

    public final void initAfterStart() {
        initSession();
        // Set before the restart check, so both paths suppress the first resume log. A restart
        // then skips version tracking, settings init and all open analytics.
        skipNextResume = true;
        if (AppSettings.getInstance().isRestarting()) {
            return;
        }
        trackVersionAndInstall();
        AppSettings.getInstance().init(getActivityContext());
        int countLogin = InstallerInfo.getInstance().getLoginCount();
        ArrayList<AnalyticsEntry> userProperties = getUserProperties();
        boolean network = MyApplication.isNetworkAvailable();
        // A login count above 1 logs a reopen. When a logout time is stored, the gap is also
        // logged in seconds. For example, a logout 3,725,000 ms ago gives "1h2m5s_" followed by
        // the country. Gaps of 1000 ms or less are not logged.
        if (countLogin > 1) {
            Analytics.logOpenEvent(network ? "ReOpen" : "ReOpenNoNetwork");
            long lastTimeLogout = getPrefLongOrDefault("pref_last_time_logout", 0L);
            if (lastTimeLogout > 0) {
                long timeLogout = System.currentTimeMillis() - lastTimeLogout;
                if (timeLogout > 1000) {
                    timeLogout = timeLogout / 1000;
                    String reopenInfo = formatDuration(timeLogout) + "_" + MyApplication.getCountry();
                    Analytics.logParams(new AnalyticsEvent("ReOpenAfter", reopenInfo));
                }
            }
        } else {
            Analytics.logOpenEvent(network ? "FirstOpen" : "FirstOpenNoNetwork");
            userProperties.add(new AnalyticsEntry("MyUserCountry", MyApplication.getCountry(), false));
        }
        // The login count is always sent. The downloaded-video total is sent only when it is above
        // zero.
        userProperties.add(new AnalyticsEntry("CountLogin", "" + countLogin));
        int vCount = getDataStore().getDownloadedVideoCount();
        if (vCount > 0) {
            userProperties.add(new AnalyticsEntry("TotalVideoDL", "" + vCount));
        }
        Analytics.setUserProperties(userProperties);
        try {
            // Acts only when the installer check reports an unknown source and the remote flag is
            // on. It then shows a message whose callback, openInstallSettings, opens the store
            // listing and finishes the activity.
            if (InstallerInfo.getInstance().isInstalledFromUnknownSource(this)) {
                if (getConfigBoolean(ConfigKey.ERC_DISABLE_INSTALL_UNKNOWN_SOURCE_BOOL)) {
                    showMessageDialog(getString(R.string.msg_need_install_from_store), false, this::openInstallSettings);
                }
            }
            // Also starts the config-version fetch through checkConfigVersion, except when
            // checkAppUpdate returns early.
            checkAppUpdate();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void openInstallSettings(DialogInterface dialog) {
        Analytics.logEvent("UnknownSourceRqIFGg", true);
        try {
            UrlOpener.openStore(this, getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Finishes even when opening the store failed.
        finish();
    }

    /**
     * Acts only when the stored version code differs from the installed one. It stores the new
     * code, sets user properties and logs InstallActions. For example, stored 12 and installed 13
     * give UpdateApp "F12T13". A stored 0 takes the first-install branch, which also sets
     * is_scale_fit to true. SimulatorInfo is logged only when getSimulatorInfo returns a non-empty
     * string. The user id is logged on every call.
     */
    public final void trackVersionAndInstall() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            InstallerInfo.getInstance().refresh();
            String installer = InstallerInfo.getInstance().getInstallerName(getActivityContext());
            String simulatorInfo;
            int beforeVCode = getPrefIntOrDefault("current_version_code", 0);
            if (beforeVCode != pInfo.versionCode) {
                putPrefInt("current_version_code", pInfo.versionCode);
                if (beforeVCode > 0) {
                    String updateInfo = "F" + beforeVCode + "T" + pInfo.versionCode;
                    Analytics.setUserPropertyValues(new AnalyticsEntry("UpdateApp", updateInfo, false), new AnalyticsEntry("Installer", installer, false), new AnalyticsEntry("MyDeviceInfo", getDeviceInfo(), false), new AnalyticsEntry("MyUserId", MyApplication.getAppUserId(), false));
                } else {
                    Analytics.setUserPropertyValues(new AnalyticsEntry("Installer", installer, false), new AnalyticsEntry("MyDeviceInfo", getDeviceInfo(), false), new AnalyticsEntry("MyUserId", MyApplication.getAppUserId(), false));
                    savePrefs(new BoolPrefEntry("is_scale_fit", true));
                }
                simulatorInfo = getSimulatorInfo();
                String full = installer + "_" + MyApplication.getCountry() + (beforeVCode > 0 ? "_F" + beforeVCode + "T" + pInfo.versionCode : "") + simulatorInfo;
                Analytics.logValue("InstallActions", full);
                if (!TextUtils.isEmpty(simulatorInfo)) {
                    full = installer + "_" + MyApplication.getCountry() + simulatorInfo;
                    Analytics.logValue("SimulatorInfo", full);
                }
            }
            Analytics.logValue("UserId", MyApplication.getAppUserId());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void checkAppUpdate() {
        try {
            int curV;
            try {
                curV = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // A failed lookup treats the app as version 1, so any remote version above 1
                // reaches the checks below.
                curV = 1;
            }
            int remoteVersion = getConfigInt(ConfigKey.ERC_VER_APP_INT);
            if (curV < remoteVersion) {
                try {
                    String minSdkStr = getConfigString(ConfigKey.ERC_MIN_SDK_JS_ARR);
                    if (!TextUtils.isEmpty(minSdkStr)) {
                        JSONArray jsonArray = new JSONArray(minSdkStr);
                        // Each array entry holds sdk and maxVer. On a device at or below sdk, an
                        // installed version at or above maxVer returns without any dialog. For
                        // example, [{"sdk":23,"maxVer":50}] on SDK 23, installed 50 and remote 60
                        // returns here, and that return also skips checkConfigVersion.
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (Build.VERSION.SDK_INT <= jsonObject.optInt("sdk")) {
                                    int maxV = jsonObject.optInt("maxVer");
                                    if (curV >= maxV) {
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    NotificationManagerCompat.from(this).cancel(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int requiredVer = getConfigInt(ConfigKey.ERC_REQUIRE_VER_APP_INT);
                // Below ERC_REQUIRE_VER_APP_INT the dialog is forced. Accepting a forced dialog
                // opens the store and finishes the activity.
                boolean forceUpdate = curV < requiredVer;
                new ReviewDialog(this, forceUpdate, new ReviewDialog.Callback() {
                    @Override
                    public void onCancel() {
                        Analytics.logEvent("RqUpdateCancel", true);
                    }

                    @Override
                    public void onUpdate(boolean force) {
                        Analytics.logEvent((force ? "Force" : "") + "RqUpdate", true);
                        openAppStore();
                        if (force) {
                            finish();
                        }
                    }
                }).show();
            }
            checkConfigVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the config JSON on a background task and stores its config version as db_config_ver.
     * A null response, or an activity that is finishing, leaves the pref unchanged.
     */
    public final void checkConfigVersion() {
        try {
            if (isActivityFinishing()) {
                return;
            }
            getTaskRunner().execute(new AsyncCallback<JSONObject>() {
                @Override
                public void onPostExecute(JSONObject response) {
                    try {
                        if (isActivityFinishing()) {
                            return;
                        }
                        if (response != null) {
                            ConfigSnapshot configSnapshot = new ConfigSnapshot(response);
                            long curVerConfig = configSnapshot.getLong(ConfigKey.ERC_CONFIG_VERSION_DOUBLE);
                            putPrefLong("db_config_ver", curVerConfig);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public JSONObject doInBackground() {
                    try {
                        ConfigLoader loader = new ConfigLoader();
                        return loader.loadJson(null, false);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void openAppStore() {
        try {
            UrlOpener.openStore(this, getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final boolean needsRestart() {
        if (restartState == -1) {
            // Reads the two prefs once and caches the answer. A restart is wanted only when both
            // flags are false.
            restartState = !getPrefBoolean("dataPhotoId0Ver_isLoadedVer_0") && !getPrefBoolean("is_loaded_data_update_ver_0") ? 1 : 0;
        }
        return restartState == 1;
    }

    public void checkRestartRequest() {
        // Shown only when a network is available, and posted 500 ms later; showRestartDialog
        // checks again whether the activity is finishing.
        if (needsRestart() && MyApplication.isNetworkAvailable()) {
            new Handler().postDelayed(this::showRestartDialog, 500L);
        }
    }

    public final void showRestartDialog() {
        try {
            if (isActivityFinishing()) {
                return;
            }
            // Built once and reused by later requests.
            if (restartDialog == null) {
                restartDialog = new LayoutDialog(this, R.layout.dialog_request_restart, false);
                restartDialog.findViewById(R.id.btnCancel).setOnClickListener(this::onRestartCancelClick);
                restartDialog.findViewById(R.id.btnRestart).setOnClickListener(this::onRestartClick);
            }
            restartDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onRestartCancelClick(View v) {
        try {
            restartDialog.dismiss();
            // Setting 0 makes needsRestart false for the rest of this activity's life, so the
            // dialog is not offered again.
            restartState = 0;
            Analytics.logParams(new AnalyticsEvent("Actions", "RequestRestartUserCancel"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onRestartClick(View v) {
        try {
            restartDialog.dismiss();
            Analytics.logParams(new AnalyticsEvent("Actions", "RequestRestartUserRestart"));
            // Opens the splash screen and finishes this one, so the app starts again from its
            // entry activity.
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs 2 s after a PhotoLoadedEvent. If the activity is finishing or destroyed by then, the
     * flag is left as it is. Any exception still clears it.
     */
    private void clearPendingLiveWallpaper() {
        try {
            if (isActivityFinishing()) {
                return;
            }
            if (isDestroyed) {
                return;
            }
            AppSettings.getInstance().pendingLiveWallpaper = false;
        } catch (Throwable e) {
            e.printStackTrace();
            AppSettings.getInstance().pendingLiveWallpaper = false;
        }
    }

    /**
     * This clears pendingLockscreen under the same rules as clearPendingLiveWallpaper.
     */
    private void clearPendingLockscreen() {
        try {
            if (isActivityFinishing()) {
                return;
            }
            if (isDestroyed) {
                return;
            }
            AppSettings.getInstance().pendingLockscreen = false;
        } catch (Throwable e) {
            e.printStackTrace();
            AppSettings.getInstance().pendingLockscreen = false;
        }
    }

    private void showSetAsSuccess() {
        try {
            showSuccessToast(R.string.msg_set_as_wp_success);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener is called from post-execute after the background clear, or directly if
     * scheduling throws. Either way the caller is told once.
     */
    public void clearCacheAsync(OnDoneCallback listener) {
        try {
            getTaskRunner().execute(new AsyncCallback<Void>() {
                @Override
                public void onPostExecute(Void response) {
                    try {
                        listener.onDone();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public Void doInBackground() {
                    try {
                        CacheCleaner.getInstance().clearCache(getActivityContext());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            listener.onDone();
        }
    }

    /**
     * Acts only while the live wallpaper is active. It notifies the wallpaper side, resets
     * live_wp_next_time to 0, and then clears the cache on the calling thread.
     */
    public void refreshLiveWallpaper() {
        if (isLiveWallpaperActive) {
            resetLiveWallpaperTimer();
            CacheCleaner.getInstance().clearCache(this);
        }
    }

    public void resetLiveWallpaperTimer() {
        WallpaperNotifier.notifyChanged(this);
        putPrefLong("live_wp_next_time", 0L);
    }

    public void toggleTabVideoRcm() {
        isTabVideoRcm = !isTabVideoRcm;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Handles key-down only, and every other action returns false without reaching super. For
        // back: an open dialog fragment swallows the key, and the list, viewer and detail screens
        // always consume it. Home consumes it only when its handler returns true. Otherwise, or on
        // an exception, onBackPressed runs. Other keys go to the superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    try {
                        FragmentManager fm = getSupportFragmentManager();
                        Fragment fragmentDialog = fm.findFragmentById(R.id.dialogFrameContent);
                        if (fragmentDialog != null) {
                            // Breaking out skips both the fragment handlers and onBackPressed, and
                            // the method returns true, so the key is consumed.
                            break;
                        }
                        Fragment fragment = fm.findFragmentById(R.id.mainFrameContent);
                        if (fragment != null) {
                            if (fragment instanceof HomeFragment) {
                                if (((HomeFragment) fragment).handleBackPress()) {
                                    return true;
                                }
                            } else if (fragment instanceof PhotoListFragment) {
                                ((PhotoListFragment) fragment).handleBack();
                                return true;
                            } else if (fragment instanceof PhotoViewerFragment) {
                                ((PhotoViewerFragment) fragment).handleBack();
                                return true;

                            } else if (fragment instanceof PhotoDetailFragment) {
                                ((PhotoDetailFragment) fragment).handleBack();
                                return true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    onBackPressed();
                    break;
                default:
                    return super.dispatchKeyEvent(event);
            }
            return true;
        }
        return false;
    }

    /**
     * Splits whole seconds into hours, minutes and seconds and drops zero parts. For example, 3725
     * gives "1h2m5s", 3600 gives "1h" and 0 gives an empty string.
     */
    public final String formatDuration(long secondsTimeUse) {
        long hours = secondsTimeUse / 3600;
        secondsTimeUse %= 3600;
        long minutes = secondsTimeUse / 60;
        secondsTimeUse %= 60;
        long seconds = secondsTimeUse;
        return (hours > 0 ? hours + "h" : "") +
                (minutes > 0 ? minutes + "m" : "") +
                (seconds > 0 ? seconds + "s" : "");
    }

    public final long recordScreenOnTime(final long currentTimeMillis) {
        // Acts only when a login time exists and some screen-on seconds were counted. It adds this
        // session's seconds to the stored lifetime total, logs session length and screen time, and
        // sets the TimeUseApp bucket. For example, a stored 1800 plus 600 gives 2400, which falls
        // in "Above30m".
        if (startLoginTime > 0 && screenOnTotal > 0) {
            long totalScreenOnTime = getPrefLongOrDefault("total_time_screen_on", 0L);
            totalScreenOnTime += screenOnTotal;
            String bucket = screenOnBucket(totalScreenOnTime);
            long timeUse = (currentTimeMillis - startLoginTime) / 1000;
            String timeUseInfo = formatDuration(timeUse) + " - screenOn:" + formatDuration(screenOnTotal);
            Analytics.logParams(new AnalyticsEvent("TimeUseInfo", timeUseInfo), new NamedLongEvent("CountTimeUse", timeUse), new NamedLongEvent("CountScreenOn", screenOnTotal));
            Analytics.setUserPropertyValues(new AnalyticsEntry("TimeUseApp", bucket, false));
            return totalScreenOnTime;
        }
        return 0L;
    }

    /**
     * Buckets a total given in seconds. For example, 7200 (2 h) gives "Below10h", 40000 (11 h)
     * gives "Above10h", 1800 (30 min) gives "Above30m" and 30 gives "Below1m".
     */
    public final String screenOnBucket(final long totalScreenOnTime) {
        long hours = totalScreenOnTime / 3600;
        if (hours > 1) {
            if (hours >= 100) {
                return "Above100h";
            } else if (hours >= 50) {
                return "Above50h";
            } else if (hours >= 10) {
                return "Above10h";
            } else {
                return "Below10h";
            }
        } else {
            long totalScreenOnTimeInMinute = (totalScreenOnTime % 3600) / 60;
            if (totalScreenOnTimeInMinute > 1) {
                if (totalScreenOnTimeInMinute >= 30) {
                    return "Above30m";
                } else if (totalScreenOnTimeInMinute >= 10) {
                    return "Above10m";
                } else {
                    return "Below10m";
                }
            } else {
                return "Below1m";
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isActivityFinishing()) {
            return;
        }
        // resumeTime starts the interval that onPause adds to screenOnTotal.
        resumeTime = System.currentTimeMillis();
        // The first resume after initAfterStart() is not reported
        if (skipNextResume) {
            skipNextResume = false;
        } else {
            // When the session or the saved state is reported expired, the resume log and the
            // sticky-event replay below are skipped.
            if (isSessionExpired(resumeTime, false)) {
                return;
            }
            if (stateHelper.isStateExpired(this, pauseTime, resumeTime)) {
                return;
            }
            boolean network = MyApplication.isNetworkAvailable();
            Analytics.logParams(new AnalyticsEvent("Actions", "ResumeApp" + (network ? "NetworkAvailable" : "NoNetwork")));
        }
        // Sticky events posted while the activity was paused are replayed through the same
        // handlers. A missing event counts as inactive, which also clears any pending flag.
        VideoActiveEvent lockscreenEvent = EventBus.getDefault().getStickyEvent(VideoActiveEvent.class);
        if (lockscreenEvent != null) {
            onEventMainThread(new VideoActiveEvent(lockscreenEvent.active));
        } else {
            onEventMainThread(new VideoActiveEvent(false));
        }
        LiveWallpaperActiveEvent activeEvent = EventBus.getDefault().getStickyEvent(LiveWallpaperActiveEvent.class);
        if (activeEvent != null) {
            onEventMainThread(new LiveWallpaperActiveEvent(activeEvent.isActive(), false));
        } else {
            onEventMainThread(new LiveWallpaperActiveEvent(false, false));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseTime = System.currentTimeMillis();
        // Adds whole seconds since the last resume; the remainder is dropped. For example, a
        // resume at 10,000 ms and a pause at 25,500 ms add 15.
        screenOnTotal += (pauseTime - resumeTime) / 1000;
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            // Each key written here is read back in onRestoreInstanceState, except timeSaveState,
            // which onCreate checks for expiry.
            outState.putLong("timeStartLogin", startLoginTime);
            outState.putLong("totalTimeScreenOn", screenOnTotal);
            outState.putBoolean("isTabVideoRcm", isTabVideoRcm);
            if (homeInstanceState != null) {
                outState.putBundle("EXTRA_HOME_INSTANCE_STATE", homeInstanceState);
            }
            Bundle fragmentState = saveFragmentState();
            if (fragmentState != null) {
                outState.putBundle("EXTRA_SAVE_INSTANCE_STATE", fragmentState);
            } else {
                // Used when saveFragmentState returns null. Only the id is stored, and
                // restoreFragment later gets a null bundle.
                outState.putInt("extraCurrentFragment", currentFragmentId);
            }
            outState.putLong("timeSaveState", System.currentTimeMillis());
            outState.putInt("currentIndexAlbumRcm", getAlbumCache().currentIndex);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            if (isActivityFinishing()) {
                return;
            }
            startLoginTime = savedInstanceState.getLong("timeStartLogin", 0);
            screenOnTotal = savedInstanceState.getLong("totalTimeScreenOn", 0);
            isTabVideoRcm = savedInstanceState.getBoolean("isTabVideoRcm");
            if (savedInstanceState.containsKey("EXTRA_HOME_INSTANCE_STATE")) {
                homeInstanceState = savedInstanceState.getBundle("EXTRA_HOME_INSTANCE_STATE");
            }
            Bundle savedBundle = savedInstanceState.getBundle("EXTRA_SAVE_INSTANCE_STATE");
            if (savedBundle != null) {
                // The id tagged inside the fragment bundle wins over the top-level fallback. Both
                // default to 0, which restores Home.
                currentFragmentId = savedBundle.getInt("extraCurrentFragment", 0);
            } else {
                currentFragmentId = savedInstanceState.getInt("extraCurrentFragment", 0);
            }
            try {
                getAlbumCache().setCurrentIndex(savedInstanceState.getInt("currentIndexAlbumRcm", 0));
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Runs after currentFragmentId and the album index are set, because restoreFragment
            // switches on that id.
            restoreFragment(savedBundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a loading message, and in the background checks the stored live-wallpaper path. If the
     * path is empty or the file no longer exists, findNearest(1L, stored id) is asked for a
     * replacement, which is saved only when its path is non-empty. The picker opens afterwards in
     * every case, unless the activity is finishing.
     */
    public void loadLiveWallpaperPhoto() {
        showLoading(getString(R.string.msg_loading_photo), false);
        getTaskRunner().execute(new AsyncCallback<Void>() {
            @Override
            public void onPostExecute(Void result) {
                try {
                    if (isActivityFinishing()) {
                        return;
                    }
                    hideLoading();
                    openLiveWallpaperPicker();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public Void doInBackground() {
                try {
                    LiveWallpaperPhoto photo = new LiveWallpaperPhoto(getLiveWallpaperPath(), getPrefInt("live_wp_current_id_photo"));
                    if (TextUtils.isEmpty(photo.path) || !new File(photo.path).exists()) {
                        LiveWallpaperPhoto newPhoto = DatabaseManager.PhotoLiveWallpaperNewDao.findNearest(1L, photo.photoId);
                        if (!TextUtils.isEmpty(newPhoto.path)) {
                            saveLiveWallpaperPhoto(newPhoto);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return null;
            }
        });
    }

    /**
     * Resets live_wp_next_time and, unless restart-free, marks a live wallpaper as pending. It
     * first asks for this app's wallpaper service directly. If that fails it opens the generic
     * live-wallpaper chooser. If that fails too, it shows a toast and clears the pending flag.
     */
    public void openLiveWallpaperPicker() {
        try {
            PrefStore.getInstance().put(new LongPrefEntry("live_wp_next_time", 0L));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            if (!AppSettings.getInstance().isRestartFree()) {
                AppSettings.getInstance().pendingLiveWallpaper = true;
            }
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, MyWallpaperService.class)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e2) {
                e2.printStackTrace();
                Toast.makeText(this, R.string.error_wallpaper_chooser, Toast.LENGTH_LONG).show();
                AppSettings.getInstance().pendingLiveWallpaper = false;
            }
        }
    }

    public String getLiveWallpaperPath() {
        return getPrefString("live_wp_current_photo");
    }

    /**
     * An empty path updates only the photo id and keeps the path already stored.
     */
    public void saveLiveWallpaperState(String path, int photoId) {
        try {
            if (TextUtils.isEmpty(path)) {
                putPrefInt("live_wp_current_id_photo", photoId);
            } else {
                savePrefs(new StringPrefEntry("live_wp_current_photo", path), new IntPrefEntry("live_wp_current_id_photo", photoId));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the path and the id together through PrefStore. The callers in this class run it
     * inside doInBackground.
     */
    public void saveLiveWallpaperPhoto(LiveWallpaperPhoto photo) {
        ArrayList<ConfigItem> prefs = new ArrayList<>();
        prefs.add(new StringPrefEntry("live_wp_current_photo", photo.path));
        prefs.add(new IntPrefEntry("live_wp_current_id_photo", photo.photoId));
        PrefStore.getInstance().putAll(prefs);
    }

    /**
     * Stores the photo's url as the live-wallpaper path together with photoId, then opens the
     * picker once the background step is done. The loading message stays visible until then.
     */
    public void setPhotoAsWallpaper(PhotoRef photoRef, final int photoId) {
        try {
            showLoading(getString(R.string.msg_loading_photo), false);
            getTaskRunner().execute(new AsyncCallback<Void>() {
                @Override
                public void onPostExecute(Void result) {
                    try {
                        if (isActivityFinishing()) {
                            return;
                        }
                        hideLoading();
                        openLiveWallpaperPicker();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public Void doInBackground() {
                    try {
                        LiveWallpaperPhoto photo = new LiveWallpaperPhoto(getPhotoUrl(photoRef), photoId);
                        saveLiveWallpaperPhoto(photo);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void loadAlbum(String albumType) {
        getAlbumCache().setAlbumType(albumType, this::resetHomeFragment);
    }

    public void loadDataStore(String vType) {
        getDataStore().setType(vType, this::refreshHomeFragment);
    }

    /**
     * Marks up to a limited number of not-yet-downloaded photos of the current album and gives
     * them indices counting down from the first downloaded index. On success it reloads up to 100
     * downloaded photos, caches that page and reports it with newCount set to the number marked.
     * Null means nothing new, and then no message is shown.
     */
    public final void loadDownloadedPhotos() {
        try {
            showProgressBar();
            getTaskRunner().execute(new AsyncCallback<PhotoPage>() {
                @Override
                public void onPostExecute(PhotoPage result) {
                    try {
                        if (pendingPageListener != null) {
                            pendingPageListener.onNewPhotosLoaded(result);
                        }
                        hideProgressBar();
                        if (result != null && result.hasPhotos()) {
                            showMessage(1, getString(R.string.msg_downloaded, result.newCount));
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        hideProgressBar();
                    }
                }

                @Override
                public PhotoPage doInBackground() {
                    AlbumPage albumPage;
                    ArrayList<Integer> photoIds;
                    try {
                        albumPage = getAlbumCache().getCurrentAlbum();
                        DatabaseManager.getInstance();
                        // The limit is the album's newLimit, or 100 when newLimit is 0 or less,
                        // capped by the cache's own limit. For example, newLimit 0 and a cache
                        // limit of 40 give 40.
                        photoIds = DatabaseManager.PhotoDao.getNotDownloadedIds(albumPage.id, albumPage.getVerData(), Math.min(albumPage.newLimit > 0 ? albumPage.newLimit : 100, getAlbumCache().getNewCountLimit(albumPage)), MyApplication.getMaxTypeHidden());
                        // An empty result ends the task with null, which post-execute passes to
                        // the listener.
                        if (photoIds == null || photoIds.isEmpty()) {
                            return null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                    try {
                        int len = 0;
                        try {
                            int[] results = DatabaseManager.PhotoDao.getFirstDownloadedIndex(albumPage.id);
                            int startCount = results[0];
                            // When the second value is 1, the first new index starts one below the
                            // first value. For example, {10, 1} and three ids give 9, 8 and 7,
                            // with len 3. An update returning -1 neither counts nor uses up an
                            // index.
                            if (results[1] == 1) {
                                startCount--;
                            }
                            DatabaseManager.beginTransaction();
                            SQLiteStatement insertStm = DatabaseManager.PhotoDao.compileMarkDownloaded();
                            for (Integer photoId : photoIds) {
                                if (DatabaseManager.PhotoDao.updateVerData(photoId, startCount, insertStm) != -1) {
                                    len++;
                                    startCount--;
                                }
                            }
                            DatabaseManager.setTransactionSuccessful();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // endTransaction always runs. If the loop throws,
                            // setTransactionSuccessful is skipped.
                            DatabaseManager.endTransaction();
                        }
                        if (len > 0) {
                            getAlbumCache().addNewCount(len, false);
                            PhotoPage result = DatabaseManager.PhotoDao.loadDownloadedPhotos(MainActivity.this, albumPage.id, albumPage.getVerData(), 100, MyApplication.getMaxTypeHidden());
                            if (result != null) {
                                result.newCount = len;
                                getAlbumCache().putPage(albumPage.id, result);
                                return result;
                            }
                        }
                        return null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            if (pendingPageListener != null) {
                pendingPageListener.onNewPhotosLoaded(null);
            }
            hideProgressBar();
        }
    }

    /**
     * Needs a connection, and returns silently otherwise. It stores the listener, flags loading
     * and shows progress, then starts loadMorePhotos.
     */
    public void loadPreviousAlbumPage(PhotoPageListener listener) {
        if (!checkConnection()) {
            return;
        }
        pendingPageListener = listener;
        notifyLoading(true);
        showProgressBar();
        loadMorePhotos();
    }

    /**
     * Same setup, but loadDownloadedPhotos is handed to runAfterAd with 1 and does not start here
     * directly.
     */
    public void loadNextAlbumPage(PhotoPageListener listener) {
        if (!checkConnection()) {
            return;
        }
        pendingPageListener = listener;
        notifyLoading(true);
        runAfterAd(1, this::loadDownloadedPhotos);
    }

    public final void notifyLoading(boolean showProgress) {
        if (pendingPageListener != null) {
            pendingPageListener.setLoading(showProgress);
        }
    }

    /**
     * Mirrors loadDownloadedPhotos, but counts upward from the last downloaded index. The newly
     * marked photos are read starting at the end of the cached list, with len as the count, and
     * appended to the cached lists. The cache gets the merged page while the listener gets only
     * the new page.
     */
    public final void loadMorePhotos() {
        try {
            getTaskRunner().execute(new AsyncCallback<PhotoPage>() {
                @Override
                public void onPostExecute(PhotoPage result) {
                    try {
                        if (pendingPageListener != null) {
                            pendingPageListener.onMoreLoaded(result);
                        }
                        hideProgressBar();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public PhotoPage doInBackground() {
                    try {
                        AlbumPage albumPage = getAlbumCache().getCurrentAlbum();
                        DatabaseManager.getInstance();
                        ArrayList<Integer> photoIds = DatabaseManager.PhotoDao.getNotDownloadedIds(albumPage.id, albumPage.getVerData(), getAlbumCache().getLoadedCount(albumPage), MyApplication.getMaxTypeHidden());
                        if (photoIds == null || photoIds.isEmpty()) {
                            return null;
                        }
                        int len = 0;
                        try {
                            int[] results = DatabaseManager.PhotoDao.getLastDownloadedIndex(albumPage.id);
                            int startCount = results[0];
                            // When the second value is 1, the first new index starts one above the
                            // last. For example, {20, 1} and two ids give 21 and 22.
                            if (results[1] == 1) {
                                startCount++;
                            }
                            DatabaseManager.beginTransaction();
                            SQLiteStatement insertStm = DatabaseManager.PhotoDao.compileMarkDownloaded();
                            for (Integer photoId : photoIds) {
                                if (DatabaseManager.PhotoDao.updateVerData(photoId, startCount, insertStm) != -1) {
                                    len++;
                                    startCount++;
                                }
                            }
                            DatabaseManager.setTransactionSuccessful();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            DatabaseManager.endTransaction();
                        }
                        if (len > 0) {
                            getAlbumCache().addNewCount(len, true);
                            ArrayList<PhotoItem> large = null;
                            ArrayList<PhotoItem> hosted = null;
                            ArrayList<PhotoItem> albumPhotos = null;
                            // Only when isPremium is false are the two extra lists, photosWithAds
                            // and photosWithSecondaryAds, read and merged. Otherwise they stay
                            // null in the cached page.
                            boolean applyCache = !isPremium();
                            if (applyCache) {
                                large = getAlbumCache().getLargePhotos(albumPage.id);
                            }
                            if (applyCache) {
                                hosted = getAlbumCache().getHostedPhotos(albumPage.id);
                            }
                            albumPhotos = getAlbumCache().getPhotos(albumPage.id);
                            PhotoPage newPhotoPage = DatabaseManager.PhotoDao.loadPhotos(MainActivity.this, albumPage.id, albumPage.getVerData(), albumPhotos != null ? albumPhotos.size() : 0, len, MyApplication.getMaxTypeHidden(), applyCache, large, hosted);
                            if (newPhotoPage != null) {
                                if (albumPhotos == null) {
                                    albumPhotos = new ArrayList<>();
                                }
                                if (newPhotoPage.hasPhotos()) {
                                    albumPhotos.addAll(newPhotoPage.photos);
                                }
                                if (applyCache) {
                                    if (large == null) {
                                        large = new ArrayList<>();
                                    }
                                    if (newPhotoPage.photosWithAds != null && !newPhotoPage.photosWithAds.isEmpty()) {
                                        large.addAll(newPhotoPage.photosWithAds);
                                    }
                                    if (hosted == null) {
                                        hosted = new ArrayList<>();
                                    }
                                    if (newPhotoPage.photosWithSecondaryAds != null && !newPhotoPage.photosWithSecondaryAds.isEmpty()) {
                                        hosted.addAll(newPhotoPage.photosWithSecondaryAds);
                                    }
                                }
                                // The end flag of the new page marks the whole merged cache entry.
                                PhotoPage cachePage = new PhotoPage(albumPhotos, large, hosted, newPhotoPage.reachedEnd);
                                getAlbumCache().putPage(albumPage.id, cachePage);
                                return newPhotoPage;
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            if (pendingPageListener != null) {
                pendingPageListener.onMoreLoaded(null);
            }
            hideProgressBar();
        }
    }

    public void loadRewardPhoto(int titleRes, int messageRes, boolean needShowAd, final String vType, final UnlockCallback unlockCallback) {
        try {
            // The rewarded ad starts preparing before the choice dialog opens. The dialog is
            // created once and reused.
            prepareRewardedAd();
            if (unlockDialog == null) {
                unlockDialog = new UnlockDialog(this);
            }
            // The dialog's result goes to onRewardAdResult together with the content type and the
            // unlock callback.
            unlockDialog.show(titleRes, messageRes, result -> onRewardAdResult(vType, unlockCallback, result));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void onRewardAdResult(final String vType, final UnlockCallback listener, int result) {
        try {
            // When the UI is blocked, the result is dropped without notifying the callback.
            if (isUiBlocked()) {
                return;
            }
            // 1 means the user chose to watch the rewarded ad
            if (result == 1) {
                showRewardAd(vType, listener);
            } else {
                // Any other result counts as a cancel and is logged with the type prefixed by
                // "C_".
                listener.onCancel();
                Analytics.logEventParam("RqRewardUnlock", false, false, new AnalyticsEvent("ActionsCancel", "C_" + vType));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void cancelDownload(String id) {
        try {
            // Unknown ids are ignored.
            DownloadTask task = downloadTasks.get(id);
            if (task != null) {
                task.cancel();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a file already present in the permanent or temporary folder before downloading
     * anything. Otherwise it decodes the image and saves it as JPEG at quality 100 in the
     * temporary folder. If that fails, it copies the raw stream to the same path. A null or
     * missing result shows the failure toast instead of calling the listener.
     */
    public void downloadPhoto(final PhotoItem photoItem, final FileCallback<File> listener) {
        try {
            showLoading(getString(R.string.msg_downloading_image), false);
            getTaskRunner().executeTask(new FileDownloadTask<Void, File>() {
                @Override
                public File doInBackground(Void... params) {
                    try {
                        File cachedFile = findDownloadedFile(photoItem.getFileName());
                        if (cachedFile != null) {
                            return cachedFile;
                        }
                        String path = getTmpDownloadFolder().getAbsolutePath() + "/" + photoItem.getFileName();
                        try {
                            Bitmap bitmap = BitmapLoader.load(getActivityContext(), photoItem.url, 0, 0);
                            if (bitmap != null && writeBitmapFile(bitmap, path)) {
                                return new File(path);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        InputStream inputStream = UrlOpener.openStream(photoItem.url, 0, 0, "getBitmap");
                        if (inputStream != null) {
                            if (writeStreamFile(inputStream, path)) {
                                return new File(path);
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                public void onPostExecute(File result) {
                    // Hidden first, so the loading message goes away on both success and failure.
                    hideLoading();
                    try {
                        if (result != null && result.exists()) {
                            listener.onResult(result);
                        } else {
                            showErrorToast(R.string.msg_download_failed);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        showErrorToast(R.string.msg_download_failed);
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            showErrorToast(R.string.msg_download_failed);
        }
    }

    public final boolean writeStreamFile(InputStream inputStream, String path) {
        // The input stream is a resource of this try, so both streams are closed on every path.
        // Any read or write error returns false.
        try (inputStream; OutputStream outputStream = new FileOutputStream(path)) {
            byte[] buffer = new byte[3072];
            int bytesRead = 0;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public final boolean writeBitmapFile(Bitmap bitmap, String path) {
        try (FileOutputStream fileOutputStream = new FileOutputStream(path)) {
            // Re-encodes at JPEG quality 100 whatever format the source had.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public File getDownloadFolder() {
        // Created lazily under the app's files directory and cached in the field; the temporary
        // folder below follows the same pattern.
        if (downloadFolder == null) {
            downloadFolder = new File(getFilesDir(), "MyFolderDL");
            if (!downloadFolder.exists()) {
                downloadFolder.mkdirs();
            }
        }
        return downloadFolder;
    }

    public File getTmpDownloadFolder() {
        if (tmpDownloadFolder == null) {
            tmpDownloadFolder = new File(getFilesDir(), "MyFolderDLTmp");
            if (!tmpDownloadFolder.exists()) {
                tmpDownloadFolder.mkdirs();
            }
        }
        return tmpDownloadFolder;
    }

    public File findDownloadedFile(String fileName) {
        try {
            // The permanent folder is searched first, so a file present in both folders resolves
            // to the permanent copy.
            File file = findFileInFolder(getDownloadFolder(), fileName);
            if (file == null) {
                file = findFileInFolder(getTmpDownloadFolder(), fileName);
            }
            return file;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public File findFileInFolder(File folder, String fileName) {
        try {
            if (folder.exists()) {
                File file = new File(folder, fileName);
                if (file.exists()) {
                    return file;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void showRateDialogIfNeeded() {
        try {
            if (isActivityFinishing()) {
                return;
            }
            // Acts only while rating is still wanted. The counter rises on each call, and the
            // dialog opens only when it reaches 5. For example, calls 1 to 4 return, call 5 shows
            // the dialog, call 6 raises the counter to 6 and returns, and later calls stop at the
            // first check.
            if (shouldShowRateDialog()) {
                if (rateCounter > 5) {
                    return;
                }
                rateCounter++;
                if (rateCounter != 5) {
                    return;
                }
                if (rateDialog == null) {
                    rateDialog = new LayoutDialog(this, R.layout.dialog_rate_us, false);
                    rateDialog.findViewById(R.id.btnCancel).setOnClickListener(this::onRateLaterClick);
                    rateDialog.findViewById(R.id.btnOk).setOnClickListener(this::onRateNowClick);
                }
                rateDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final boolean shouldShowRateDialog() {
        if (reviewState == -1) {
            // Rating is wanted only when the user has not rated yet and the request flag is on.
            // The answer is cached in reviewState.
            reviewState = getPrefBoolean("pref_has_rated") || !getPrefBoolean("pref_is_show_request_review") ? 0 : 1;
        }
        return reviewState == 1;
    }

    private void onRateLaterClick(View v) {
        try {
            CheckBox chkDontShowAgain = rateDialog.findViewById(R.id.skip);
            // With the skip box checked, the app is marked as rated, which stops all later
            // prompts.
            if (chkDontShowAgain.isChecked()) {
                markAsRated();
            }
            rateDialog.dismiss();
            Analytics.logEvent("RateAppRqCancel", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onRateNowClick(View v) {
        try {
            rateDialog.dismiss();
            Analytics.logEvent("RateAppRq", true);
            // Marked as rated before the review starts, so the prompt does not come back even if
            // the review flow fails.
            markAsRated();
            if (shouldShowInAppReview()) {
                requestInAppReview();
            } else {
                openAppStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void markAsRated() {
        savePrefs(new BoolPrefEntry("pref_has_rated", true), new BoolPrefEntry("pref_is_show_request_review", false));
        reviewState = 0;
    }

    public final boolean shouldShowInAppReview() {
        // Allowed unless the remote config disables it, and only when the last request is older
        // than the configured delay in minutes. The default 43200 minutes is 30 days (43200 ×
        // 60000 ms).
        return !getConfigBoolean(ConfigKey.ERC_DIS_IN_APP_REVIEW_BOOL) && (System.currentTimeMillis() - getPrefLong("time_rq_in_app_review") > getConfigIntOrDefault(ConfigKey.ERC_TIME_DELAY_IN_APP_REVIEW_INT, 43200) * 60000L);
    }

    public final void requestInAppReview() {
        try {
            // Asks for review info asynchronously. Any failure here or in onReviewInfoReady falls
            // back to the store page.
            ReviewManager reviewManager = ReviewManagerFactory.create(this);
            reviewManager.requestReviewFlow().addOnCompleteListener(task -> onReviewInfoReady(reviewManager, task));
        } catch (Throwable e) {
            e.printStackTrace();
            openAppStore();
        }
    }

    private void onReviewInfoReady(ReviewManager reviewManager, Task<ReviewInfo> request) {
        try {
            if (request.isSuccessful()) {
                // The request time is stored before the flow launches, so shouldShowInAppReview
                // waits a full delay before the next attempt.
                putPrefLong("time_rq_in_app_review", System.currentTimeMillis());
                ReviewInfo reviewInfo = request.getResult();
                reviewManager.launchReviewFlow(getActivityContext(), reviewInfo).addOnCompleteListener(task -> onReviewFlowDone(task));
                Analytics.logEvent("InAppReviewShow", true);
                return;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Analytics.logEvent("InAppReviewErr", true);
        openAppStore();
    }

    private void onReviewFlowDone(Task<Void> task) {
        try {
            Analytics.logValue("InAppReview", MyApplication.getAppUserId());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VideoActiveEvent event) {
        // Acts on changes only. Turning active sets the state, shows a toast and, if a lockscreen
        // set is pending, clears that flag 3 s later through clearPendingLockscreen. Turning
        // inactive clears the pending flag at once, even when the state was already inactive.
        if (event.active) {
            if (!isVwpActive) {
                setVwpActive(true);
                if (AppSettings.getInstance().pendingLockscreen) {
                    try {
                        runDelayed(3000L, this::clearPendingLockscreen);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            if (isVwpActive) {
                setVwpActive(false);
            }
            if (AppSettings.getInstance().pendingLockscreen) {
                AppSettings.getInstance().pendingLockscreen = false;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LiveWallpaperActiveEvent event) {
        // Same pattern for the live wallpaper, but turning active clears nothing. On that path the
        // pending flag is cleared by the PhotoLoadedEvent handler.
        if (event.isActive()) {
            if (!isLiveWallpaperActive) {
                setLiveWallpaperActive(true);
            }
        } else {
            if (isLiveWallpaperActive) {
                setLiveWallpaperActive(false);
            }
            if (AppSettings.getInstance().pendingLiveWallpaper) {
                AppSettings.getInstance().pendingLiveWallpaper = false;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RewardReadyEvent event) {
        handleRewardReady();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShowRewardEvent event) {
        handleShowReward();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(InterstitialEvent event) {
        handleInterstitial();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RewardEvent event) {
        // Reward results are ignored while the activity is finishing; the failure handler below
        // does the same.
        if (isActivityFinishing()) {
            return;
        }

        handleRewardEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RewardedAdFailedEvent event) {
        if (isActivityFinishing()) {
            return;
        }
        handleRewardedAdFailedEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PhotoLoadedEvent event) {
        try {
            // The handler already runs on the main thread, so runOnUiThread forwards the event at
            // once. A pending live-wallpaper flag is cleared 2 s later.
            runOnUiThread(() -> dispatchPhotoLoaded(event));
            if (AppSettings.getInstance().pendingLiveWallpaper) {
                try {
                    runDelayed(2000L, this::clearPendingLiveWallpaper);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void dispatchPhotoLoaded(final PhotoLoadedEvent event) {
        forwardPhotoLoaded(event);
    }

    public final void setLiveWallpaperActive(boolean isActive) {
        try {
            // Stores the flag in the field and in prefs, then lets Home update for the new state.
            isLiveWallpaperActive = isActive;
            putPrefBoolean("live_wp_is_active", isActive);
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.mainFrameContent);
            if (fragment != null) {
                if (fragment instanceof HomeFragment) {
                    ((HomeFragment) fragment).updateCurrentFragment(isActive);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void setVwpActive(boolean isActive) {
        try {
            // Writes the same pref that onCreate reads back. The toast appears only when the state
            // turns on.
            isVwpActive = isActive;
            putPrefBoolean("lockscreen_wp_vwp_is_active", isActive);
            if (isActive) {
                showSuccessToast(R.string.load_photo_success);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void loadPhotoList(PhotoListListener listener) {
        // Both loaders use the data store's current group. A null group reports null to the
        // listener at once.
        loadPhotoPage(listener, getDataStore().getCurrentGroup());
    }

    public void loadFirstPhotoListPage(PhotoListListener listener) {
        loadPhotoListPage(listener, getDataStore().getCurrentGroup());
    }

    public void loadAlbumPage(PhotoPageListener listener, AlbumPage albumItem) {
        try {
            // Loads the next 100 photos of the given album, or of the current one when null,
            // starting after those already cached. It merges them into the cache and reports only
            // the new page. notifyLoading here reaches pendingPageListener, not this listener.
            albumPageListener = listener;
            notifyLoading(true);
            getTaskRunner().executeWith(albumItem, new AsyncDataTask<AlbumPage, PhotoPage>() {
                @Override
                public void onPostExecute(PhotoPage result) {
                    try {
                        if (albumPageListener != null) {
                            albumPageListener.onPageLoaded(result);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public PhotoPage doInBackground(AlbumPage albumParam) {
                    try {
                        if (albumParam == null) {
                            albumParam = getAlbumCache().getCurrentAlbum();
                        }
                        DatabaseManager.getInstance();
                        boolean applyCache = !isPremium();
                        ArrayList<PhotoItem> large = null;
                        ArrayList<PhotoItem> hosted = null;
                        ArrayList<PhotoItem> albumPhotos = null;
                        if (applyCache) {
                            large = getAlbumCache().getLargePhotos(albumParam.id);
                        }
                        if (applyCache) {
                            hosted = getAlbumCache().getHostedPhotos(albumParam.id);
                        }
                        albumPhotos = getAlbumCache().getPhotos(albumParam.id);
                        PhotoPage newPhotoPage = DatabaseManager.PhotoDao.loadPhotos(MainActivity.this, albumParam.id, albumParam.getVerData(), albumPhotos != null ? albumPhotos.size() : 0, 100, MyApplication.getMaxTypeHidden(), applyCache, large, hosted);
                        if (newPhotoPage != null) {
                            if (albumPhotos == null) {
                                albumPhotos = new ArrayList<>();
                            }
                            if (newPhotoPage.hasPhotos()) {
                                albumPhotos.addAll(newPhotoPage.photos);
                            }
                            if (applyCache) {
                                if (large == null) {
                                    large = new ArrayList<>();
                                }
                                if (newPhotoPage.photosWithAds != null && !newPhotoPage.photosWithAds.isEmpty()) {
                                    large.addAll(newPhotoPage.photosWithAds);
                                }
                                if (hosted == null) {
                                    hosted = new ArrayList<>();
                                }
                                if (newPhotoPage.photosWithSecondaryAds != null && !newPhotoPage.photosWithSecondaryAds.isEmpty()) {
                                    hosted.addAll(newPhotoPage.photosWithSecondaryAds);
                                }
                            }
                            PhotoPage cachePage = new PhotoPage(albumPhotos, large, hosted, newPhotoPage.reachedEnd);
                            getAlbumCache().putPage(albumParam.id, cachePage);
                            return newPhotoPage;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onPageLoaded(null);
            }
        }
    }


    public void loadPhotoPage(PhotoListListener listener, PhotoGroup photoGroup) {
        // Appends the next 100 entries for the group after those already cached, and stores the
        // merged lists and the end flag. The listener gets the new large entries when there are
        // any, and otherwise the new normal entries.
        try {
            if (photoGroup == null) {
                listener.onEntriesLoaded(null);
                return;
            }
            photoListListener = listener;
            getTaskRunner().executeWith(photoGroup, new AsyncDataTask<PhotoGroup, PhotoPageResult>() {
                @Override
                public void onPostExecute(PhotoPageResult result) {
                    try {
                        if (photoListListener != null) {
                            ArrayList<PhotoEntry> newList = null;
                            if (result != null) {
                                if (result.largeEntries != null && !result.largeEntries.isEmpty()) {
                                    newList = result.largeEntries;
                                } else {
                                    newList = result.entries;
                                }
                            }
                            photoListListener.onEntriesLoaded(newList);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public PhotoPageResult doInBackground(PhotoGroup groupParam) {
                    if (groupParam == null) {
                        return null;
                    }
                    try {
                        DatabaseManager.getInstance();
                        boolean applyCache = !isPremium();
                        ArrayList<PhotoEntry> large = null;
                        ArrayList<PhotoEntry> entries = null;
                        if (applyCache) {
                            large = getDataStore().getLargeEntries(groupParam.id);
                        }
                        entries = getDataStore().getEntries(groupParam.id);
                        PhotoPageResult newPhotoPageResult = DatabaseManager.VideoRcmDao.loadVideos(MainActivity.this, groupParam, entries != null ? entries.size() : 0, 100, MyApplication.getMaxTypeHidden(), applyCache, large);
                        if (newPhotoPageResult != null) {
                            if (entries == null) {
                                entries = new ArrayList<>();
                            }
                            if (newPhotoPageResult.entries != null && !newPhotoPageResult.entries.isEmpty()) {
                                entries.addAll(newPhotoPageResult.entries);
                            }
                            if (applyCache) {
                                if (large == null) {
                                    large = new ArrayList<>();
                                }
                                if (newPhotoPageResult.largeEntries != null && !newPhotoPageResult.largeEntries.isEmpty()) {
                                    large.addAll(newPhotoPageResult.largeEntries);
                                }
                            }
                            getDataStore().putEntries(groupParam.id, entries, large);
                            getDataStore().putPageInfo(groupParam.id, newPhotoPageResult.reachedEnd);
                            return newPhotoPageResult;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onEntriesLoaded(null);
            }
        }
    }

    public void loadPhotoListPage(PhotoListListener listener, PhotoGroup photoGroup) {
        // Unlike loadPhotoPage, this replaces the cached entries with the first page. It reports
        // them with start and count 0, and a loading message is shown meanwhile.
        try {
            if (photoGroup == null) {
                listener.onEntriesLoadedAt(null, 0, 0);
                return;
            }
            photoListListener = listener;
            showLoading(getString(R.string.msg_loading), false);
            getTaskRunner().executeWith(photoGroup, new AsyncDataTask<PhotoGroup, ArrayList<PhotoEntry>>() {
                @Override
                public void onPostExecute(ArrayList<PhotoEntry> result) {
                    try {
                        if (photoListListener != null) {
                            photoListListener.onEntriesLoadedAt(result, 0, 0);
                        }
                        hideLoading();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public ArrayList<PhotoEntry> doInBackground(PhotoGroup groupParam) {
                    if (groupParam == null) {
                        return null;
                    }
                    try {
                        DatabaseManager.getInstance();
                        PhotoPageResult newPhotoPageResult = DatabaseManager.VideoRcmDao.loadVideoPage(MainActivity.this, groupParam, 100, MyApplication.getMaxTypeHidden());
                        if (newPhotoPageResult != null) {
                            getDataStore().putEntries(groupParam.id, newPhotoPageResult.entries, newPhotoPageResult.largeEntries);
                            getDataStore().putPageInfo(groupParam.id, newPhotoPageResult.reachedEnd);
                            return newPhotoPageResult.largeEntries != null && !newPhotoPageResult.largeEntries.isEmpty() ? newPhotoPageResult.largeEntries : newPhotoPageResult.entries;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onEntriesLoadedAt(null, 0, 0);
            }
            hideLoading();
        }
    }

    public void postPhotoSelected(PhotoRef photoRef, int position) {
        // Posts the position and the photo's url on the default EventBus.
        EventBus.getDefault().post(new PhotoSelectedEvent(position, getPhotoUrl(photoRef)));
    }

    /**
     * Reloads downloaded photos for the album and replaces its cache entry. It reports with the
     * caller's start and count, and needLoading controls the loading message on both the success
     * and the failure path.
     */
    public void loadAlbumPageWithCount(PhotoPageListener listener, AlbumPage albumItem, final int position, final int start, final int count, final boolean needLoading) {
        try {
            albumPageListener = listener;
            notifyLoading(true);
            if (needLoading) {
                showLoading(getString(R.string.msg_loading), false);
            }
            getTaskRunner().executeWith(albumItem, new AsyncDataTask<AlbumPage, PhotoPage>() {
                @Override
                public void onPostExecute(PhotoPage result) {
                    try {
                        if (albumPageListener != null) {
                            albumPageListener.onPageLoadedAt(result, start, count);
                        }
                        if (needLoading) {
                            hideLoading();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public PhotoPage doInBackground(AlbumPage albumParam) {
                    try {
                        if (albumParam == null) {
                            albumParam = getAlbumCache().getCurrentAlbum();
                        }
                        DatabaseManager.getInstance();
                        // The limit is the larger of the requested position and the album's saved
                        // position, which counts as 0 when nothing is loaded yet. For example,
                        // nothing loaded and position 30 give 30, while a loaded album at position
                        // 50 with a request of 30 gives 50.
                        int albumPosition = getAlbumCache().getLoadedCount(albumParam) <= 0 ? 0 : albumParam.position;
                        PhotoPage newPhotoPage = DatabaseManager.PhotoDao.loadDownloadedPhotos(MainActivity.this, albumParam.id, albumParam.getVerData(), Math.max(albumPosition, position), MyApplication.getMaxTypeHidden());
                        if (newPhotoPage != null) {
                            getAlbumCache().putPage(albumParam.id, newPhotoPage);
                            return newPhotoPage;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onPageLoadedAt(null, start, count);
            }
            if (needLoading) {
                hideLoading();
            }
        }
    }

    public void showPhotoListAsync(int position) {
        // The page listener is dropped first. The list opens only when runAfterTransition runs the
        // callback.
        clearPageListener();
        runAfterTransition(() -> showPhotoList(position));
    }

    private void showPhotoList(int position) {
        showFragment(PhotoListFragment.newInstance(null, position));
    }

    public void showPhotoDetailAsync(PhotoEntry photoEntry) {
        // Saves Home's state first, so that showHomeWithPosition can restore it when the user goes
        // back.
        saveHomeBundle();
        runAfterTransition(() -> showPhotoDetail(photoEntry));
    }

    public void showPhotoActivityResult(int type, Uri fileUri) {
        // The type also selects the bundle: only type 1, with the list on screen, passes list
        // state to the viewer.
        showFragment(PhotoViewerFragment.newInstance(getFragmentBundle(type), type, fileUri));
    }

    private void showPhotoDetail(PhotoEntry photoEntry) {
        showFragment(PhotoDetailFragment.newInstance(photoEntry));
    }

    public void setScreenName(String screenName, int screenId) {
        this.screenName = screenName;
        // The id set here is the fallback onSaveInstanceState stores and the type onFileSaved
        // passes to the viewer.
        currentFragmentId = screenId;
        Analytics.setCurrentScreen(this, screenName);
    }

    /**
     * Sets the wallpaper on a background task. Unless restart-free, pendingSetAs is raised first
     * and the result is applied 2 s later through onDelayedResult. If the activity is destroyed or
     * finishing by then, the flag stays set, and restoreFragment reports success after recreation.
     * In restart-free mode the result is applied at once.
     */
    public void setAsWallpaper(final Object model, final WallpaperTarget target, final CropRect cropRect) {
        try {
            showLoading(getString(R.string.msg_loading), false);
            getTaskRunner().execute(new AsyncCallback<Boolean>() {
                private void onDelayedResult(Boolean isSuccess) {
                    try {
                        if (isActivityFinishing()) {
                            return;
                        }
                        if (isDestroyed) {
                            return;
                        }
                        AppSettings.getInstance().pendingSetAs = false;
                        finishSetAsWallpaper(isSuccess != null && isSuccess);
                        Analytics.logEventParam("SetAsDelayEvent", false, false, new AnalyticsEvent("OtherActions", getScreenTag()));
                    } catch (Throwable e) {
                        e.printStackTrace();
                        AppSettings.getInstance().pendingSetAs = false;
                    }
                }

                @Override
                public Boolean doInBackground() {
                    try {
                        // Logs the target as H for home, L for lock, or B for any other target,
                        // with "_Crop" appended when a crop is given.
                        Analytics.logEventParam("FuncV6_1Event", true, false, new AnalyticsEvent("OtherActions", "SetAs" + (target == WallpaperTarget.HOME_SCREEN ? "H" : (target == WallpaperTarget.LOCK_SCREEN ? "L" : "B")) + (cropRect != null ? "_Crop" : "")));
                        if (!AppSettings.getInstance().isRestartFree()) {
                            AppSettings.getInstance().pendingSetAs = true;
                        }
                        return UrlOpener.setWallpaper(getActivityContext(), model, target, cropRect);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        return Boolean.FALSE;
                    }
                }

                @Override
                public void onPostExecute(Boolean isSuccess) {
                    try {
                        if (AppSettings.getInstance().isRestartFree()) {
                            finishSetAsWallpaper(isSuccess != null && isSuccess);
                        } else {
                            runDelayed(2000L, () -> onDelayedResult(isSuccess));
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        finishSetAsWallpaper(false);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            finishSetAsWallpaper(false);
        }
    }

    public final void finishSetAsWallpaper(boolean isSuccess) {
        // Always clears the pending flag and hides the loading message before choosing the toast.
        AppSettings.getInstance().pendingSetAs = false;
        hideLoading();
        if (isSuccess) {
            showSuccessToast(R.string.msg_set_as_wp_success);
        } else {
            showErrorToast(R.string.msg_has_error);
        }
    }

    public void downloadAndSetPhoto(PhotoItem photoItem) {
        // The saved file opens in the viewer with currentFragmentId as its type.
        downloadPhoto(photoItem, this::onFileSaved);
    }

    private void onFileSaved(File f) {
        showPhotoActivityResult(currentFragmentId, Uri.fromFile(f));
    }

    public void downloadVideo(PhotoEntry data, ProgressCallback progressCallback) {
        // Passes downloadTasks along, the same map that cancelDownload reads by id; the
        // destination comes from getDownloadDir(true).
        DownloadHelper.download(getTaskRunner(), downloadTasks, data.videoUrl, getDataStore().getDownloadDir(true), data.getFileName(), data.downloadId, "dlVideo", progressCallback);
    }

    public final void showRewardAd(final String vType, final UnlockCallback callback) {
        try {
            // Without a connection it returns before loading an ad or logging anything.
            if (!checkConnection()) {
                return;
            }
            loadRewardedAd(new AdListener() {
                @Override
                public void onAdFailed(AdError adError) {
                    // A failed load shows a toast and calls onRewardedAdFailed; the unlock
                    // callback is not told.
                    showErrorToast(R.string.msg_ad_load_failed);
                    onRewardedAdFailed();
                }

                @Override
                public void onAdLoaded(AdError adError) {
                    try {
                        showRewardedAd(new RewardCallback() {
                            @Override
                            public void onRewarded() {
                                try {
                                    callback.onUnlocked();
                                    Analytics.logEventParam("RqRewardUnlock", false, false, new AnalyticsEvent("ActionsOk", "Rewarded" + vType));
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onAdShown(boolean show) {
                                // An ad that could not be shown only raises a toast; the callback
                                // is called only through onRewarded.
                                if (!show) {
                                    showErrorToast(R.string.msg_ad_load_failed);
                                }
                            }
                        });
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
            // Logged as soon as loading starts, whatever the ad's later outcome.
            Analytics.logParams(new AnalyticsEvent("Actions", "UserShowRewardedAdUnlock"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void preloadPhotoData(String vType) {
        try {
            // Only one preload runs at a time. The background step fills three things
            // independently: the current group's first 100 entries if none are cached, the current
            // album's downloaded photos if none are cached, and the live-wallpaper list if it was
            // never set. Home is told afterwards, and the guard is cleared.
            if (isLoadingPhotos) {
                return;
            }
            isLoadingPhotos = true;
            getTaskRunner().execute(new AsyncCallback<Void>() {
                @Override
                public void onPostExecute(Void result) {
                    try {
                        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.mainFrameContent);
                        if (fragment instanceof HomeFragment) {
                            ((HomeFragment) fragment).onDataPreloaded();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    isLoadingPhotos = false;
                }

                @Override
                public Void doInBackground() {
                    try {
                        DatabaseManager.getInstance();
                        PhotoGroup group = getDataStore().getCurrentGroup();
                        if (group != null && getDataStore().getCachedCount(group.id) <= 0) {
                            PhotoPageResult result = DatabaseManager.VideoRcmDao.loadVideoPage(MainActivity.this, group, 100, MyApplication.getMaxTypeHidden());
                            if (result != null) {
                                getDataStore().putEntries(group.id, result.entries, result.largeEntries);
                                getDataStore().putPageInfo(group.id, result.reachedEnd);
                            }
                        }
                        AlbumPage albumPage = getAlbumCache().getCurrentAlbum();
                        if (albumPage != null && getAlbumCache().getCachedCount(albumPage.id) <= 0) {
                            int position = getAlbumCache().getLoadedCount(albumPage) <= 0 ? 0 : albumPage.position;
                            // The limit is at least 100. For example, an album saved at position
                            // 250 loads 250.
                            PhotoPage photoPage = DatabaseManager.PhotoDao.loadDownloadedPhotos(MainActivity.this, albumPage.id, albumPage.getVerData(), Math.max(position, 100), MyApplication.getMaxTypeHidden());
                            if (photoPage != null) {
                                getAlbumCache().putPage(albumPage.id, photoPage);
                            }
                        }
                        // getPhotoCount returns -1 only before the first setPhotoList, so this
                        // list is loaded once per activity.
                        if (getPhotoCount() < 0) {
                            PhotoListPage listPage = DatabaseManager.PhotoLiveWallpaperNewDao.getByAlbum(1L);
                            setPhotoList(listPage.photos);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            });

        } catch (Throwable e) {
            e.printStackTrace();
            isLoadingPhotos = false;
        }
    }
}
