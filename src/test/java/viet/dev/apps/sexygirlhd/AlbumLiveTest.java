/*
 * Drives the album tab and the live wallpaper through Robolectric the way a user and the system
 * would. MainActivity is launched, the album tab clicked, engines built from MyWallpaperService,
 * and the timer service started with its intents. Each test starts from an empty
 * tblPhotoLiveWallpaperNew, default live-wallpaper prefs and no sticky events. Results are checked
 * through the database, PrefStore, sticky EventBus events, toasts, started services and the alarm
 * manager. Background work runs on real threads, so waitFor moves the main looper's clock and real
 * time together until a condition holds.
 */
package viet.dev.apps.sexygirlhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.View;


import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import viet.dev.apps.sexygirlhd.activities.MainActivity;
import viet.dev.apps.sexygirlhd.live.MyService;
import viet.dev.apps.sexygirlhd.live.MyWallpaperService;

/** Album tab (Home tab 1), the live wallpaper engine and its timer (MyService). */
@RunWith(RobolectricTestRunner.class)
public class AlbumLiveTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every engine built here, so tearDown can destroy the ones a test leaves alive.
     */
    private final List<WallpaperService.Engine> engines = new ArrayList<>();
    /**
     * Created with the test instance, so it is bound to this test's application context.
     */
    private final PrefStore prefs = PrefStore.getInstance();

    @Before
    public void setUp() {
        // Frames run only as the tests move the clock: the loading balls animate for ever.
        ShadowChoreographer.setPaused(true);
        // Stickies left by the last test would meet waitFor conditions on PhotoLoadedEvent too
        // early, and would break the null check in previewEnginePostsNothing.
        EventBus.getDefault().removeAllStickyEvents();
        // Each test has its own app files: the database of an earlier test is closed first.
        DatabaseManager.closeDatabase();
        // Reopens the database on this test's files; the table is then emptied so the photo count
        // is exactly what the test adds.
        DatabaseManager.getInstance();
        DatabaseManager.getDatabase().delete("tblPhotoLiveWallpaperNew", null, null);
        // One batch sets current position 0, no current photo, inactive, and interval type 0 with
        // value 30. The picker test expects MINUTES and 29 from these.
        prefs.putAll(new IntPrefEntry("live_wp_current_id_photo", 0), new StringPrefEntry("live_wp_current_photo", ""),
                new BoolPrefEntry("live_wp_is_active", false),
                new IntPrefEntry("live_wp_type_interval_time", 0), new IntPrefEntry("live_wp_interval_time", 30));
    }

    @After
    public void tearDown() {
        for (WallpaperService.Engine engine : engines) {
            // Destroys them as the host would, so none stays marked active into the next test.
            engine.onDestroy();
        }
    }

    private void waitFor(BooleanSupplier cond) throws InterruptedException {
        // Up to 1500 rounds, each moving the paused main looper 10 ms and sleeping 10 ms of real
        // time so TaskRunner threads can finish. That is about 15 s at most before the assert
        // fails.
        for (int i = 0; i < 1500 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(cond.getAsBoolean());
    }

    private void addPhotos(int count) throws Exception {
        File dir = context.getFilesDir();
        for (int i = 0; i < count; i++) {
            // Writes a real 8x8 PNG, so the photos decode when the engine or the list loads them.
            try (FileOutputStream out = new FileOutputStream(new File(dir, "p" + i + ".png"))) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Album 1, the file name and folder, with i in two of the int columns. The tests count
            // on position i holding p{i}.
            DatabaseManager.PhotoLiveWallpaperNewDao.insert(1L, "p" + i + ".png", dir.getPath(), i, i, 0);
        }
    }

    /** The app as the user reaches the album: MainActivity, then Home's album tab. */
    private WallpaperAlbumFragment openAlbum(MainActivity activity, int expected) throws Exception {
        click(activity.findViewById(R.id.tabAlbum));
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mainFrameContent);
        // The fragment and its adapter load asynchronously; the wait ends only when the adapter
        // holds the expected count.
        waitFor(() -> home.getCurrentFragment() instanceof WallpaperAlbumFragment
                && ((WallpaperAlbumFragment) home.getCurrentFragment()).photoAdapter != null
                && ((WallpaperAlbumFragment) home.getCurrentFragment()).photoAdapter.getItemCount() == expected);
        WallpaperAlbumFragment album = (WallpaperAlbumFragment) home.getCurrentFragment();
        // An exact 1080x1920 measure and layout make the RecyclerView create its rows, so
        // getChildAt finds them.
        album.binding.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        album.binding.recyclerView.layout(0, 0, 1080, 1920);
        return album;
    }

    private void click(View view) {
        // A second on the looper first lets pending and delayed main-thread work run before the
        // tap, and the short idle after it runs what the click posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** An engine as the wallpaper host makes it: the service's onCreateEngine, then onCreate. */
    private WallpaperService.Engine engine(boolean preview) throws Exception {
        WallpaperService.Engine engine = Robolectric.buildService(MyWallpaperService.class).create().get().onCreateEngine();
        // Unsafe.allocateInstance makes the engine wrapper without running its constructor. Only
        // mIsPreview is set on it, which is the field the engine's isPreview reads.
        Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Object unsafe = theUnsafe.get(null);
        Object host = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe,
                Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
        ReflectionHelpers.setField(host, "mIsPreview", preview);
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", host);
        // onCreate runs once mIsPreview is in place: engine(false) returns with the wallpaper
        // already marked active, and engine(true) returns with nothing posted.
        engine.onCreate(engine.getSurfaceHolder());
        engines.add(engine);
        return engine;
    }

    private void runTimer(String action) throws Exception {
        Intent intent = new Intent(context, MyService.class).setAction("viet.dev.apps.sexygirlhd." + action);
        // create and then startCommand with flags 0 and startId 1 deliver the intent the way the
        // system does for a started service.
        Robolectric.buildService(MyService.class, intent).create().startCommand(0, 1);
    }

    private MainActivity launch() {
        // setup runs the activity through create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void albumTabListsPhotosAndRemovesOneThroughItsPopup() throws Exception {
        // Three rows p0 to p2, with the current position on the last one.
        addPhotos(3);
        prefs.putInt("live_wp_current_id_photo", 2);
        WallpaperAlbumFragment album = openAlbum(launch(), 3);
        assertEquals(View.GONE, album.binding.emptyView.getVisibility());

        // The first row's menu, then the popup's remove button, removes p0.
        click(album.binding.recyclerView.getChildAt(0).findViewById(R.id.menuButton));
        click(album.popupBinding.removeButton);

        assertEquals(2, album.photoAdapter.getItemCount());
        assertEquals(2, DatabaseManager.PhotoLiveWallpaperNewDao.getByAlbum(1L).photos.size());
        // The current position moves from 2 to 1 along with the rows after the removed one.
        assertEquals(1, prefs.getInt("live_wp_current_id_photo"));
    }

    @Test
    public void emptyAlbumShowsEmptyViewAndOffersRecommendedPhotos() throws Exception {
        MainActivity activity = launch();
        WallpaperAlbumFragment album = openAlbum(activity, 0);
        // The empty view is shown only after the load, so its visibility is awaited instead of
        // read at once.
        waitFor(() -> album.binding.emptyView.getVisibility() == View.VISIBLE);

        click(album.binding.startButton);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));

        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mainFrameContent);
        assertTrue(home.getCurrentFragment() instanceof PhotoListFragment);
    }

    @Test
    public void startOpensThePickerAndTheNewEngineConfirmsOnce() throws Exception {
        addPhotos(2);
        MainActivity activity = launch();
        WallpaperAlbumFragment album = openAlbum(activity, 2);

        click(album.binding.startButton);
        // Start opens the system's live wallpaper picker; only the intent is checked.
        waitFor(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER.equals(next.getAction());
        });

        // Toasts are counted before the engine exists, so only the confirmation it causes is
        // counted.
        int toasts = ShadowToast.shownToastCount();
        // Plays the user choosing this wallpaper in the picker: a non-preview engine starts.
        engine(false);
        waitFor(() -> activity.isLiveWallpaperActive && ShadowToast.shownToastCount() > toasts);
        assertEquals(context.getString(R.string.msg_set_as_wp_success), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, album.binding.nextButton.getVisibility());
        // -1 means nothing is left waiting for the engine.
        assertEquals(-1, album.pendingPosition);
    }

    @Test
    public void nextWhileActiveShowsTheFollowingPhotoAndOneToast() throws Exception {
        addPhotos(3);
        MainActivity activity = launch();
        WallpaperAlbumFragment album = openAlbum(activity, 3);
        engine(false);
        waitFor(() -> activity.isLiveWallpaperActive);
        int toasts = ShadowToast.shownToastCount();

        click(album.binding.nextButton);
        // From position 0, set in setUp, next moves to 1, which is p1.
        waitFor(() -> prefs.getInt("live_wp_current_id_photo") == 1 && ShadowToast.shownToastCount() > toasts);
        assertTrue(prefs.getString("live_wp_current_photo").endsWith("p1.png"));
        // Exactly one new toast for one step.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void tappingAPhotoWhileActiveAppliesThatPhoto() throws Exception {
        addPhotos(3);
        MainActivity activity = launch();
        WallpaperAlbumFragment album = openAlbum(activity, 3);
        engine(false);
        waitFor(() -> activity.isLiveWallpaperActive);

        // Row 2's select button, pressed while the wallpaper is active, applies p2 at once.
        click(album.binding.recyclerView.getChildAt(2).findViewById(R.id.selectButton));
        waitFor(() -> EventBus.getDefault().getStickyEvent(PhotoLoadedEvent.class) != null);
        assertEquals(2, prefs.getInt("live_wp_current_id_photo"));
        assertTrue(prefs.getString("live_wp_current_photo").endsWith("p2.png"));
        PhotoLoadedEvent loaded = EventBus.getDefault().getStickyEvent(PhotoLoadedEvent.class);
        // The photo comes from a tap, so the loaded event is user-triggered, unlike the timer
        // test.
        assertTrue(loaded.isSuccess() && loaded.isUserTriggered());
    }

    @Test
    public void intervalPickerSavesTheChoiceAndRestartsTheTimer() throws Exception {
        addPhotos(1);
        MainActivity activity = launch();
        WallpaperAlbumFragment album = openAlbum(activity, 1);
        // Marks the wallpaper active on the activity and in the prefs without an engine.
        activity.isLiveWallpaperActive = true;
        prefs.putBoolean("live_wp_is_active", true);

        click(album.binding.intervalButton);
        IntervalPickerDialog dialog = album.intervalDialog;
        assertTrue(dialog.isShowing());
        // Preselected from setUp: type 0 shows as MINUTES, and the stored 30 shows as picker value
        // 29, since the picker counts from 0 for a value of 1.
        assertEquals(IntervalTypes.MINUTES.getIndex(), dialog.typePicker.getValue());
        assertEquals(29, dialog.valuePicker.getValue());
        // Choosing DAYS with picker value 29 saves type 2 with value 30.
        dialog.typePicker.setValue(IntervalTypes.DAYS.getIndex());
        dialog.valuePicker.setValue(29);
        // Cleared so the next started service is the one the OK button sends.
        shadowOf(activity.getApplication()).clearStartedServices();
        dialog.okButton.performClick();

        assertEquals("Change every 30 days", album.binding.intervalText.getText().toString());
        assertEquals(2, prefs.getInt("live_wp_type_interval_time"));
        assertEquals(30, prefs.getInt("live_wp_interval_time"));
        Intent restart = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals("viet.dev.apps.sexygirlhd.ACTION_INTERVAL_TIME_CHANGE", restart.getAction());

        // 30 days in ms is more than an int holds: the alarm must still be 30 days ahead.
        long before = System.currentTimeMillis();
        // 30 days is 30 × 86,400,000 = 2,592,000,000 ms, above Integer.MAX_VALUE (2,147,483,647);
        // the check allows one minute for the test's own running time.
        runTimer("ACTION_INTERVAL_TIME_CHANGE");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        long ahead = alarms.peekNextScheduledAlarm().getTriggerAtMs() - before;
        assertTrue(ahead >= 30L * 86400000L && ahead < 30L * 86400000L + 60000L);
        // The alarm must start MyService with ACTION_PUBLISH_NEXT, the action AlarmScheduler
        // builds.
        assertEquals("viet.dev.apps.sexygirlhd.ACTION_PUBLISH_NEXT",
                shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getAction());
    }

    @Test
    public void engineMarksItselfActiveAndDrawsTheStoredPhoto() throws Exception {
        addPhotos(1);
        // The stored current photo is what the new engine draws.
        prefs.putString("live_wp_current_photo", new File(context.getFilesDir(), "p0.png").getPath());
        WallpaperService.Engine engine = engine(false);
        // onCreate marks the wallpaper active before any surface exists.
        assertTrue(prefs.getBoolean("live_wp_is_active"));
        assertTrue(EventBus.getDefault().getStickyEvent(LiveWallpaperActiveEvent.class).isActive());

        // A 1080x1920 surface makes the engine load and draw the photo, which posts
        // PhotoLoadedEvent.
        engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 1080, 1920);
        waitFor(() -> EventBus.getDefault().getStickyEvent(PhotoLoadedEvent.class) != null);
        assertTrue(EventBus.getDefault().getStickyEvent(PhotoLoadedEvent.class).isSuccess());

        engine.onDestroy();
        // Removed from the list so tearDown doesn't destroy it a second time.
        engines.remove(engine);
        // onDestroy clears both the pref and the sticky event.
        assertFalse(prefs.getBoolean("live_wp_is_active"));
        assertFalse(EventBus.getDefault().getStickyEvent(LiveWallpaperActiveEvent.class).isActive());
    }

    @Test
    public void previewEnginePostsNothing() throws Exception {
        // A preview engine leaves the active pref and the sticky event as they were.
        engine(true);
        assertFalse(prefs.getBoolean("live_wp_is_active"));
        assertEquals(null, EventBus.getDefault().getStickyEvent(LiveWallpaperActiveEvent.class));
    }

    @Test
    public void timerAlarmMovesTheEngineToTheNextPhotoAndWrapsAround() throws Exception {
        addPhotos(2);
        // Two photos with the current one on the last, so the next step wraps to 0.
        prefs.putInt("live_wp_current_id_photo", 1);
        engine(false);
        // Cleared so the restart found later comes from this alarm.
        shadowOf((android.app.Application) context).clearStartedServices();

        // Sends what the alarm sends, and the service moves on to the next photo.
        runTimer("ACTION_PUBLISH_NEXT");
        waitFor(() -> prefs.getString("live_wp_current_photo").endsWith("p0.png"));
        assertEquals(0, prefs.getInt("live_wp_current_id_photo"));
        waitFor(() -> EventBus.getDefault().getStickyEvent(PhotoLoadedEvent.class) != null);
        // A timer step is not user-triggered.
        assertFalse(EventBus.getDefault().getStickyEvent(PhotoLoadedEvent.class).isUserTriggered());
        Intent restart = shadowOf((android.app.Application) context).getNextStartedService();
        assertNotNull(restart);
        // After switching, the timer restarts its interval with ACTION_INTERVAL_TIME_CHANGE.
        assertEquals("viet.dev.apps.sexygirlhd.ACTION_INTERVAL_TIME_CHANGE", restart.getAction());
    }

    @Test
    public void exitKeepsTheTempPhotosTheAlbumUses() throws Exception {
        // Two files in the temp folder; only one has an album row pointing at it.
        File tmp = new File(context.getFilesDir(), "MyFolderDLTmp");
        tmp.mkdirs();
        File used = new File(tmp, "used.jpg");
        File unused = new File(tmp, "unused.jpg");
        assertTrue(used.createNewFile() && unused.createNewFile());
        DatabaseManager.PhotoLiveWallpaperNewDao.insert(1L, "used.jpg", tmp.getAbsolutePath(), 1, 1, 0);
        // Destroying MainActivity runs its exit cleanup of the temp folder.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertTrue(used.exists());
        // The file with no album row is deleted, and the one the album uses stays.
        assertFalse(unused.exists());
    }
}
