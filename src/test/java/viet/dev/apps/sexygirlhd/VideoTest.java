/*
 * Exercises the video side of MainActivity under Robolectric: the video tab filled from the stub's
 * config, the detail screen, downloads with progress and cancel, and the VWPService wallpaper
 * engine with its GLES renderers. Two servers are shared by the whole class: the StubServer for
 * config and lists, and a loopback HttpServer that serves a fixed random payload, at full speed or
 * throttled, for the download tests. setUp resets the video table, sticky EventBus events and the
 * video prefs, then writes two video groups over the same data. Every MainActivity launched is
 * recorded so tearDown can destroy it, and waitFor, click and newTab pace the main looper against
 * real network threads.
 */
package viet.dev.apps.sexygirlhd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import viet.dev.apps.sexygirlhd.activities.MainActivity;
import viet.dev.apps.sexygirlhd.stubs.StubServer;
import viet.dev.apps.sexygirlhd.videorcm.livevideo.VWPService;

/** The video tab, the detail screen, downloads and the video wallpaper engine. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * 25 chunks of 8192 bytes, 204,800 in all; the handler writes exactly such chunks, so the
     * length must stay a multiple of 8192.
     */
    private static final byte[] VIDEO = new byte[25 * 8192];
    /**
     * Started once for the class and never restarted, so its state carries over between tests.
     */
    private static StubServer stub;
    /**
     * Base URL of the loopback download server, without a trailing slash.
     */
    private static String dl;
    /**
     * Taken at construction; nothing in this class resets the PrefStore singleton, so setUp
     * overwrites the keys the tests read.
     */
    private final PrefStore prefs = PrefStore.getInstance();
    /**
     * Every controller launch makes, destroyed in tearDown.
     */
    private final ArrayList<ActivityController<MainActivity>> open = new ArrayList<>();

    /** The stub data server, and a download server on 127.0.0.1: /v, the same slowly at /slow, 404 elsewhere. */
    @BeforeClass
    public static void startServers() throws Exception {
        stub = StubServer.start(0);
        // Seed 1 gives the same payload on every run, so downloaded files can be compared byte for
        // byte.
        new Random(1).nextBytes(VIDEO);
        // Port 0 lets the system choose a free port, read back below into dl.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            boolean slow = ex.getRequestURI().getPath().equals("/slow");
            int code = slow || ex.getRequestURI().getPath().equals("/v") ? 200 : 404;
            // A length of -1 sends the 404 with no body; a 200 announces the full payload length.
            ex.sendResponseHeaders(code, code == 200 ? VIDEO.length : -1);
            try (OutputStream out = ex.getResponseBody()) {
                // The loop runs only for a 200; /slow pauses 60 ms after each of the 25 chunks,
                // about 1.5 s in all, which gives a cancel time to land mid-download.
                for (int i = 0; code == 200 && i < VIDEO.length; i += 8192) {
                    out.write(VIDEO, i, 8192);
                    out.flush();
                    Thread.sleep(slow ? 60 : 0);
                }
            } catch (InterruptedException e) {
                // An interrupted throttled send just closes the exchange.
                ex.close();
            }
        });
        // A pooled executor keeps one slow transfer from holding up other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        dl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Before
    public void setUp() throws Exception {
        // Points the app at the stub again, since StartTest clears this property after each of its
        // tests.
        System.setProperty("server.url", stub.getBaseUrl());
        // Sticky events left by a previous test would otherwise reach new subscribers.
        EventBus.getDefault().removeAllStickyEvents();
        DatabaseManager.getInstance();
        // Empties the video table so counts and loaded flags start from nothing.
        DatabaseManager.getDatabase().delete(DatabaseManager.VideoRcmDao.TABLE, null, null);
        // The video groups as the stub's config sends them, plus a second group over the same data.
        String groups = new JSONObject(ConfigLoader.download(stub.getBaseUrl() + "/config")).getString(ConfigKey.ERC_ENC_DATA_VIDEO_RCM_JS_ARR);
        // Strips the closing bracket of the config's JSON array and appends group 2, which reuses
        // videos/1.json, so the array string must end in ']'. The loaded flags for both groups are
        // cleared, and the selected type and stored wallpaper info are emptied.
        prefs.putAll(new StringPrefEntry(ConfigKey.ERC_ENC_DATA_VIDEO_RCM_JS_ARR, groups.substring(0, groups.length() - 1)
                        + ",{\"id\":2,\"ver\":1,\"name\":\"Two\",\"data\":\"videos/1.json\"}]"),
                new StringPrefEntry(LocalDataStore.PREF_VIDEO_TYPE, ""), new BoolPrefEntry("dataVideoId1Ver_isLoadedVer_1", false),
                new BoolPrefEntry("dataVideoId2Ver_isLoadedVer_1", false), new StringPrefEntry("lockscreen_wp_vwp_current_info", ""));
    }

    @After
    public void tearDown() {
        open.forEach(c -> c.pause().stop().destroy());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 1500 rounds of running main-looper work and then sleeping 10 ms, so at least 15 s,
        // before the final assert fails.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void click(View view) {
        // Runs any main-looper work due within the next second before the click, then whatever the
        // click posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity launch() {
        // setup runs create through resume, so the activity has begun attaching its first fragment
        // on return.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        open.add(controller);
        return controller.get();
    }

    private static <T> T shown(MainActivity activity, Class<T> type) {
        Object f = activity.getSupportFragmentManager().findFragmentById(R.id.mainFrameContent);
        // Null when the frame is empty or holds another fragment type, which lets callers poll for
        // a given screen.
        return type.isInstance(f) ? type.cast(f) : null;
    }

    /** Home tab 2 of a launched MainActivity, once it lists the stub's 6 videos. */
    private OtherTabFragment videoTab(MainActivity activity) throws Exception {
        waitFor(() -> shown(activity, HomeFragment.class) != null);
        click(shown(activity, HomeFragment.class).binding.tabOther);
        // No previous tab is known here, so null accepts any current OtherTabFragment.
        return newTab(shown(activity, HomeFragment.class), null);
    }

    private OtherTabFragment newTab(HomeFragment home, Object old) throws Exception {
        // Waits for a different fragment instance whose adapter lists all 6 stub videos; comparing
        // against old is what detects a group switch.
        waitFor(() -> home.getCurrentFragment() != old && home.getCurrentFragment() instanceof OtherTabFragment
                && ((OtherTabFragment) home.getCurrentFragment()).adapter.getItemCount() == 6);
        // One more second of looper time lets the list lay out its rows before they are clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return (OtherTabFragment) home.getCurrentFragment();
    }

    private PhotoDetailFragment openFirstVideo(MainActivity activity) throws Exception {
        OtherTabFragment tab = videoTab(activity);
        // The first row is the first adapter item, video_6.
        click(tab.binding.videoList.getChildAt(0));
        waitFor(() -> shown(activity, PhotoDetailFragment.class) != null);
        return shown(activity, PhotoDetailFragment.class);
    }

    @Test
    public void videoTabListsTheGroupFromTheDataServerAndSwitchesGroup() throws Exception {
        MainActivity activity = launch();
        OtherTabFragment tab = videoTab(activity);
        // countVideos(0, 1) finds the same 6 rows in the database that the tab lists.
        assertEquals(6, DatabaseManager.VideoRcmDao.countVideos(0, 1));
        assertEquals("video_6.mp4", tab.adapter.getItem(0).getFileName());
        // The thumbnail URL is the stub's base, then files/videos, then the video's name with a
        // png ending.
        assertEquals(stub.getBaseUrl() + "/files/videos/video_6.png", tab.adapter.getItem(0).urlThumb);

        // The second entry in the group bar is group 2, added in setUp; the tab is rebuilt and the
        // choice saved as the string "2".
        click(tab.binding.groupBar.getChildAt(1));
        assertEquals(2, newTab(shown(activity, HomeFragment.class), tab).adapter.getItem(0).idAlbum);
        assertEquals("2", prefs.getString(LocalDataStore.PREF_VIDEO_TYPE));
    }

    @Test
    public void tapOpensDetailWhichSurvivesRecreateAndBackReturnsToTheTab() throws Exception {
        MainActivity activity = launch();
        PhotoDetailFragment detail = openFirstVideo(activity);
        // The download id is the file name without its .mp4 ending, and the detail screen
        // registers as fragment id 18.
        assertEquals("video_6", detail.entry.downloadId);
        assertEquals(18, activity.currentFragmentId);

        // recreate replaces the activity; the detail fragment and its entry must come back from
        // saved state.
        MainActivity again = open.get(0).recreate().get();
        waitFor(() -> shown(again, PhotoDetailFragment.class) != null && shown(again, PhotoDetailFragment.class).entry != null);
        assertEquals(stub.getBaseUrl() + "/files/videos/video_6.mp4", shown(again, PhotoDetailFragment.class).entry.videoUrl);

        // Back from the detail returns to the home screen with tab 2, the video tab, selected.
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> shown(again, HomeFragment.class) != null && shown(again, HomeFragment.class).currentTab == 2);

        HomeFragment home = shown(again, HomeFragment.class);
        // A detail built from a null bundle has no entry, and the activity replaces it with a new
        // HomeFragment.
        again.showFragment(PhotoDetailFragment.fromBundle(null));
        waitFor(() -> shown(again, HomeFragment.class) != null && shown(again, HomeFragment.class) != home);
    }

    @Test
    public void downloadReportsProgressThenReusesTheFinishedFile() throws Exception {
        MainActivity activity = launch();
        // Item 1 is video_5; only its URL is redirected to the loopback server.
        PhotoEntry entry = videoTab(activity).adapter.getItem(1);
        entry.videoUrl = dl + "/v";
        ArrayList<Object> events = new ArrayList<>();
        // Records the callback sequence: Integer percentages, then a File on success or a Boolean
        // on failure.
        ProgressCallback callback = new ProgressCallback() {
            public void onProgress(int percent) { events.add(percent); }
            public void onComplete(File file) { events.add(file); }
            public void onFailed(boolean cancelled) { events.add(cancelled); }
        };
        activity.downloadVideo(entry, callback);
        // The running task is keyed by the entry's downloadId while it lasts.
        assertTrue(activity.downloadTasks.containsKey(entry.downloadId));
        waitFor(() -> !events.isEmpty() && events.get(events.size() - 1) instanceof File);
        File file = (File) events.get(events.size() - 1);
        // The file lands in getDownloadDir(false) under the video's file name with the payload's
        // exact bytes, and 100 is the last progress reported before it.
        assertEquals(new File(activity.getDataStore().getDownloadDir(false), "video_5.mp4"), file);
        assertArrayEquals(VIDEO, Files.readAllBytes(file.toPath()));
        assertEquals(100, events.get(events.size() - 2));
        // A finished task leaves the map and counts as a downloaded video.
        assertTrue(activity.downloadTasks.isEmpty());
        assertEquals(1, activity.getDataStore().getDownloadedVideoCount());

        events.clear();
        // A second request for the same entry answers with the existing file at once,
        // synchronously, with no progress calls.
        activity.downloadVideo(entry, callback);
        assertEquals(1, events.size());
        assertEquals(file, events.get(0));
    }

    @Test
    public void detailDownloadsTheVideoAndSetsItAsTheVideoWallpaper() throws Exception {
        MainActivity activity = launch();
        PhotoDetailFragment detail = openFirstVideo(activity);
        // The detail downloads from the stub, and the apply button appears only once the file is
        // there.
        click(detail.binding.downloadButton);
        waitFor(() -> detail.binding.applyButton.getVisibility() == View.VISIBLE);
        click(detail.binding.applyButton);

        // Applying stores the file path under p and the size 96 by 160 under w and h, then opens
        // the live-wallpaper picker preset to VWPService.
        JSONObject info = new JSONObject(prefs.getString("lockscreen_wp_vwp_current_info"));
        assertEquals(detail.videoFile.getAbsolutePath(), info.getString("p"));
        assertEquals(96, info.getInt("w"));
        assertEquals(160, info.getInt("h"));
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(activity, VWPService.class), picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void failedDownloadShowsTheErrorAndCancelStopsSilentlyBothLeavingNoFile() throws Exception {
        MainActivity activity = launch();
        PhotoDetailFragment detail = openFirstVideo(activity);
        // A path the download server answers with 404.
        detail.entry.videoUrl = dl + "/missing";
        click(detail.binding.downloadButton);
        waitFor(() -> detail.binding.downloadButton.getVisibility() == View.VISIBLE);
        // A failed download restores the download button and shows the failure toast; the toast
        // count is kept to prove the cancel adds none.
        assertEquals(activity.getString(R.string.msg_download_failed), ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();

        // The throttled path takes about 1.5 s, so progress is above zero while the transfer is
        // still unfinished when cancel is clicked.
        detail.entry.videoUrl = dl + "/slow";
        click(detail.binding.downloadButton);
        waitFor(() -> detail.binding.downloadProgress.getProgress() > 0);
        click(detail.binding.cancelButton);
        waitFor(() -> activity.downloadTasks.isEmpty() && detail.binding.downloadButton.getVisibility() == View.VISIBLE);
        assertEquals(toasts, ShadowToast.shownToastCount());
        // Neither the failed nor the cancelled download leaves a file behind.
        assertEquals(0, activity.getDataStore().getDownloadDir(false).list().length);
    }

    /** An engine as the wallpaper host makes it (onCreateEngine, then onCreate) on a device of that GLES version. */
    private VWPService.VideoEngine engine(int gles) throws Exception {
        ConfigurationInfo config = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 is 2.0 and
        // 0x30000 is 3.0.
        config.reqGlEsVersion = gles;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setDeviceConfigurationInfo(config);
        // The engine comes from onCreateEngine of a created service, as a wallpaper host would
        // obtain it.
        VWPService.VideoEngine engine = (VWPService.VideoEngine) Robolectric.buildService(VWPService.class).create().get().onCreateEngine();
        Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Object unsafe = theUnsafe.get(null);
        // allocateInstance makes the wrapper without running any constructor, giving the engine a
        // host object where no real wallpaper host exists.
        Object host = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe,
                Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", host);
        // onCreate runs only after the host is in place.
        engine.onCreate(engine.getSurfaceHolder());
        return engine;
    }

    @Test
    public void engineLoopsTheStoredVideoMutedAndGles2WithoutVideoPlaysNothing() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "v.mp4");
        Files.write(file.toPath(), VIDEO);
        // Stores the path and a 720 by 1280 size as the current video wallpaper.
        prefs.putString("lockscreen_wp_vwp_current_info", "{\"p\":\"" + file + "\",\"w\":720,\"h\":1280}");
        // The engine is created before MainActivity starts, so the activity finds the wallpaper
        // already active.
        VWPService.VideoEngine engine = engine(0x30000);
        MainActivity activity = launch();
        assertTrue(activity.isVwpActive);
        assertTrue(prefs.getBoolean("lockscreen_wp_vwp_is_active"));

        engine.onSurfaceCreated(engine.getSurfaceHolder());
        // A GLES 3 device gets the V3 renderer, and the stored file plays on repeat with volume 0.
        assertTrue(engine.renderer instanceof GlesRendererV3);
        assertEquals(Player.REPEAT_MODE_ALL, engine.player.getRepeatMode());
        assertEquals(0f, engine.player.getVolume(), 0f);
        assertEquals(Uri.fromFile(file), engine.player.getCurrentMediaItem().localConfiguration.uri);
        // Hiding the wallpaper releases the player; showing it again builds a new one that plays
        // at once.
        engine.onVisibilityChanged(false);
        assertNull(engine.player);
        engine.onVisibilityChanged(true);
        assertTrue(engine.player.getPlayWhenReady());

        engine.onDestroy();
        // The inactive state reaches the activity only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isVwpActive);

        // With no stored video, a GLES 2 device gets the plain V2 renderer and no player at all.
        prefs.putString("lockscreen_wp_vwp_current_info", "");
        VWPService.VideoEngine gles2 = engine(0x20000);
        gles2.onSurfaceCreated(gles2.getSurfaceHolder());
        assertTrue(gles2.renderer instanceof GlesRendererV2 && !(gles2.renderer instanceof GlesRendererV3));
        assertNull(gles2.player);
    }

    @Test
    public void rendererCropsTheVideoToCoverTheScreen() {
        GlesRendererV2 renderer = new GlesRendererV2(RuntimeEnvironment.getApplication());
        // A portrait 1080 by 1920 screen with a landscape 1920 by 1080 video.
        renderer.setScreenSize(1080, 1920);
        renderer.setVideoSizeAndRotation(1920, 1080, 0);
        // To cover the screen, the x scale is the video aspect over the screen aspect, 1.778 /
        // 0.5625 ≈ 3.16, while y stays 1, so the sides are cropped.
        assertEquals(1920f / 1080 / (1080f / 1920), renderer.mvpMatrix[0], 1e-4);
        assertEquals(1f, renderer.mvpMatrix[5], 1e-4);
        // Turned 90 degrees, the video is 1080 wide by 1920 high like the screen, so the scale is
        // 1 and moves to entries [1] and [4].
        renderer.setVideoSizeAndRotation(1920, 1080, 90);
        assertEquals(1f, Math.abs(renderer.mvpMatrix[1]), 1e-4);
        assertEquals(1f, Math.abs(renderer.mvpMatrix[4]), 1e-4);
    }
}
