/*
 * Robolectric tests that drive MainActivity end to end. Each test seeds the photo table through
 * DatabaseManager.PhotoDao with addPhotos, then launches the activity through an
 * ActivityController. It then clicks views and polls with waitFor until background loads, dialogs,
 * toasts or wallpapers show up. setUp clears the PrefStore, DatabaseManager and AppSettings
 * singletons so each test starts on fresh prefs and a fresh database, and the OpenCursors shadow
 * counts live SQLite cursors for the paging test. Every test that needs rows seeds them before
 * launching.
 */
package viet.dev.apps.sexygirlhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDirectCursorDriver;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import viet.dev.apps.sexygirlhd.activities.MainActivity;

/**
 * The main screen as MainActivity shows it, over photo rows stored the way the app
 * stores them (PhotoDao.insertPhoto, then marked downloaded).
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The Robolectric application, used for the files directory, string resources and the
     * WallpaperManager.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Reassigned in setUp after the singleton is cleared, so every test writes into that test's
     * own store.
     */
    private PrefStore prefs;
    /**
     * Kept so tests can call recreate and then read the new activity through controller.get(),
     * because recreate leaves older activity references stale.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // Singletons from an earlier test hold that test's prefs and database.
        ReflectionHelpers.setStaticField(PrefStore.class, "instance", null);
        // Nulling the handle makes the next DatabaseManager.getInstance open a new database
        // instead of reusing the previous test's one.
        DatabaseManager.database = null;
        AppSettings.destroyInstance();
        // Called after the static field is cleared, so this builds a new store.
        prefs = PrefStore.getInstance();
        // With this flag set the activity finds its data loaded; restartIsAskedWhenNoDataIsLoaded
        // sets it back to false to get the restart dialog.
        prefs.putBoolean("dataPhotoId0Ver_isLoadedVer_0", true);
    }

    /** count photo rows of album 0 (one picture), the first downloaded ones marked so. */
    private void addPhotos(int count, int downloaded) throws Exception {
        // Opens the database first, because the compiled statements below need it.
        DatabaseManager.getInstance();
        SQLiteStatement insert = DatabaseManager.PhotoDao.compileInsertStatement();
        SQLiteStatement mark = DatabaseManager.PhotoDao.compileMarkDownloaded();
        // A single 200 by 100 PNG serves as the local url of every row. The crop test relies on
        // these sizes when it checks a lock bitmap narrower than 200 and exactly 100 high.
        File file = new File(context.getFilesDir(), "src.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        for (int i = 0; i < count; i++) {
            PhotoItem photo = new PhotoItem();
            photo.idPhoto = "p" + i;
            photo.typeUrl = 1;
            photo.url = file.getPath();
            // insertPhoto returns the new row id, which the marking statement then uses.
            long id = DatabaseManager.PhotoDao.insertPhoto(photo, insert);
            // Only the first downloaded rows are marked; for example addPhotos(300, 130) inserts
            // 300 rows and marks rows 0 to 129.
            if (i < downloaded) {
                DatabaseManager.PhotoDao.updateVerData((int) id, i, mark);
            }
        }
    }

    /**
     * Polls up to 1500 times. Each pass advances the main looper clock by 10 ms and also sleeps 10
     * ms of real time so background threads can finish, which allows about 15 seconds of real
     * time. The closing assert fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 1500 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(cond.getAsBoolean());
    }

    private static void click(View view) {
        // Advances the main looper by a second first, so delayed work posted before the click has
        // already run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // performClick returns true only when a click listener is attached, so the assert catches
        // a view that ignores clicks.
        assertTrue(view.performClick());
        // Runs whatever the click posted to the main thread before the caller checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity launch() {
        // setup takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private static Fragment shown(MainActivity activity) {
        // Whatever fragment currently fills the main content frame.
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainFrameContent);
    }

    private static HomeFragment home(MainActivity activity) {
        // Throws ClassCastException if another screen is in front.
        return (HomeFragment) shown(activity);
    }

    /** Home's photo tab once its first page is in. */
    private PhotoListFragment photos(MainActivity activity, int photos) throws Exception {
        // Waits both for the photo tab to be current and for its adapter to hold enough non-ad
        // items, because the first page arrives asynchronously.
        waitFor(() -> home(activity).getCurrentFragment() instanceof PhotoListFragment
                && photoCount((PhotoListFragment) home(activity).getCurrentFragment()) >= photos);
        return (PhotoListFragment) home(activity).getCurrentFragment();
    }

    /**
     * Counts adapter items that are not ads; a null adapter counts as 0. For example, 101 items of
     * which one is an ad give 100.
     */
    private static int photoCount(BasePagerFragment<PhotoItem> pager) {
        int n = 0;
        for (int i = 0; pager.adapter != null && i < pager.adapter.getItemCount(); i++) {
            n += pager.adapter.getItem(i).isAd ? 0 : 1;
        }
        return n;
    }

    private static Dialog latestDialog(int viewId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails here, rather than at the click, when no dialog is showing or when the latest
        // dialog lacks the wanted view.
        assertTrue(dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null);
        return dialog;
    }

    private static void clickInDialog(int viewId) {
        click(latestDialog(viewId).findViewById(viewId));
    }

    @Test
    public void homeTabsSwitchPageTitleAndSelectionAndBackTwiceExits() throws Exception {
        MainActivity activity = launch();
        HomeFragment home = home(activity);
        click(home.binding.tabAlbum);
        assertTrue(home.getCurrentFragment() instanceof WallpaperAlbumFragment);
        assertEquals(context.getString(R.string.title_home_album), home.binding.title.getText().toString());
        assertTrue(home.binding.iconAlbum.isSelected() && !home.binding.iconPhoto.isSelected());
        click(home.binding.tabOther);
        assertTrue(home.getCurrentFragment() instanceof OtherTabFragment);
        assertTrue(home.binding.labelOther.isSelected() && !home.binding.labelAlbum.isSelected());

        // The same event is dispatched twice: the first press only shows the exit toast and keeps
        // the activity, and the second finishes it.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(back);
        assertEquals(context.getString(R.string.msg_back_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screensSurviveRecreate() throws Exception {
        addPhotos(12, 12);
        MainActivity activity = launch();
        click(home(activity).binding.tabAlbum);
        // After a recreate the new home fragment still has the album tab, index 1, selected.
        controller.recreate();
        assertEquals(1, home(controller.get()).currentTab);

        controller.get().showPhotoListAsync(5);
        PhotoListFragment list = waitForShown(PhotoListFragment.class);
        // Waits until the list sits at position 5 and holds more than 5 items, so the position can
        // be checked after the next recreate.
        waitFor(() -> list.getCurrentPosition() == 5 && list.adapter.getItemCount() > 5);
        controller.recreate();
        PhotoListFragment restored = waitForShown(PhotoListFragment.class);
        // The restored list loads its adapter again, and the position is read only after enough
        // items are back.
        waitFor(() -> restored.adapter != null && restored.adapter.getItemCount() > 5);
        assertEquals(5, restored.getCurrentPosition());
        assertEquals(1, controller.get().currentFragmentId);

        // A result Uri pointing at the seeded file opens the viewer over the list.
        controller.get().showPhotoActivityResult(1, Uri.fromFile(new File(context.getFilesDir(), "src.png")));
        waitForShown(PhotoViewerFragment.class);
        controller.recreate();
        PhotoViewerFragment viewer = waitForShown(PhotoViewerFragment.class);
        // Back from a viewer rebuilt by a recreate must return to the list at the position it had
        // before.
        viewer.handleBack();
        assertEquals(5, waitForShown(PhotoListFragment.class).getCurrentPosition());
    }

    @Test
    public void cropViewerStillAppliesAfterARecreate() throws Exception {
        addPhotos(3, 3);
        MainActivity activity = launch();
        click(photos(activity, 3).binding.btnMore);
        clickInDialog(R.id.btnCrop);
        waitForShown(PhotoViewerFragment.class);
        controller.recreate();
        // The viewer was opened through the crop menu before the recreate, and its button for both
        // screens must still set the wallpapers afterwards.
        click(waitForShown(PhotoViewerFragment.class).getView().findViewById(R.id.btnBoth));
        WallpaperManager wm = WallpaperManager.getInstance(context);
        // Waits for the lock-screen bitmap, then requires the home-screen bitmap too.
        waitFor(() -> shadowOf(wm).getBitmap(WallpaperManager.FLAG_LOCK) != null);
        assertNotNull(shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    private <T extends Fragment> T waitForShown(Class<T> type) throws Exception {
        // Reads controller.get() on every poll, because a recreate swaps the activity, and also
        // waits for isResumed so tests touch only a live fragment.
        waitFor(() -> type.isInstance(shown(controller.get())) && shown(controller.get()).isResumed());
        return type.cast(shown(controller.get()));
    }

    /** Counts the database cursors that are open: each query opens one, each close ends it. */
    @Implements(SQLiteDirectCursorDriver.class)
    public static class OpenCursors {
        /**
         * Static, so it is shared by everything run under this shadow. It never resets, so the
         * final check needs every open to be matched by a close.
         */
        static final AtomicInteger open = new AtomicInteger();
        @RealObject SQLiteDirectCursorDriver driver;

        @Implementation
        protected Cursor query(SQLiteDatabase.CursorFactory factory, String[] selectionArgs) {
            // The reflector's direct call runs the real driver query, so the cursor works
            // normally. The count is raised only after the query returns, so a query that throws
            // counts nothing.
            Cursor cursor = reflector(Driver.class, driver).query(factory, selectionArgs);
            open.incrementAndGet();
            return cursor;
        }

        @Implementation
        protected void cursorClosed() {
            // Counts the close before handing it to the real driver.
            open.decrementAndGet();
            reflector(Driver.class, driver).cursorClosed();
        }

        @ForType(SQLiteDirectCursorDriver.class)
        interface Driver {
            @Direct
            Cursor query(SQLiteDatabase.CursorFactory factory, String[] selectionArgs);

            @Direct
            void cursorClosed();
        }
    }

    @Test
    @Config(shadows = OpenCursors.class)
    public void pagerPagesByHundredThenUnlocksMoreAtTheEndAndNewOnesOnRefresh() throws Exception {
        // 300 rows with 130 downloaded, and a daily allowance of 10 that the refresh toast later
        // reports.
        addPhotos(300, 130);
        prefs.putInt("pref_num_can_dl_daily0", 10);
        MainActivity activity = launch();
        PhotoListFragment list = photos(activity, 100);
        // The first page stops at 100 photos even though 130 are downloaded.
        assertEquals(100, photoCount(list));

        // Scrolling to the last item loads the remaining downloaded photos, giving exactly 130.
        list.pagerBinding.viewPager.setCurrentItem(list.adapter.getItemCount() - 1);
        waitFor(() -> photoCount(list) == 130 && !list.loading);
        // At the end of the downloaded rows, scrolling to the last item again brings in more than
        // 130, so further photos became available.
        list.pagerBinding.viewPager.setCurrentItem(list.adapter.getItemCount() - 1);
        waitFor(() -> photoCount(list) > 130 && !list.loading);

        // Tapping the current photo tab again refreshes it. The toast reports the allowance of 10,
        // and the list is back at position 0 with a first item whose indexPhoto is negative.
        click(home(activity).binding.tabPhoto);
        waitFor(() -> context.getString(R.string.msg_downloaded, 10).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> list.adapter.getItem(0).indexPhoto < 0 && list.getCurrentPosition() == 0);
        // Finding the photos to unlock leaves no cursor open.
        assertEquals(0, OpenCursors.open.get());
    }

    @Test
    public void adSlotIsLockedAndShowsNoUrlAndAllowsNoAction() throws Exception {
        addPhotos(12, 12);
        PhotoListFragment list = photos(launch(), 12);
        // A normal photo yields an image url, for contrast with the ad slot below.
        assertNotNull(list.getImageUrl(false, list.adapter.getItem(0)));
        int slot = 0;
        // Scans for the first ad entry among the loaded items.
        while (!list.adapter.getItem(slot).isAd) {
            slot++;
        }
        PhotoItem ad = list.adapter.getItem(slot);
        assertTrue(ad.locked);
        assertNull(list.getImageUrl(false, ad));
        // Jumps to the ad without smooth scrolling, so the buttons below act on it right away.
        list.pagerBinding.viewPager.setCurrentItem(slot, false);
        click(list.binding.btnMore);
        click(list.binding.btnAddToAlbum);
        // Neither the menu nor add-to-album reacts on an ad: no dialog and no toast appear.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addToAlbumGoesThroughTheUnlockChoiceAndHidesTheButton() throws Exception {
        addPhotos(3, 3);
        MainActivity activity = launch();
        PhotoListFragment list = photos(activity, 3);
        PhotoItem item = list.adapter.getItem(0);
        // Waits until the activity's photo count reports 0, before checking that the add-to-album
        // button is visible.
        waitFor(() -> activity.getPhotoCount() == 0);
        assertEquals(View.VISIBLE, list.binding.layoutAddToAlbum.getVisibility());

        click(list.binding.btnAddToAlbum);
        // Adding goes through an unlock dialog first, and the wait is for the variant that offers
        // a rewarded ad.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnWatchAd) != null);
        clickInDialog(R.id.btnCancel);
        // Cancelling the unlock leaves album 1 empty.
        assertTrue(DatabaseManager.PhotoLiveWallpaperNewDao.getByAlbum(1L).photos.isEmpty());

        list.addToAlbum(false); // what the unlock callback runs once the rewarded ad is watched
        // Once added, the button is hidden.
        waitFor(() -> list.binding.layoutAddToAlbum.getVisibility() == View.GONE);
        // The stored reference points at a file that really exists on disk.
        PhotoRef ref = DatabaseManager.PhotoLiveWallpaperNewDao.getByAlbum(1L).photos.get(0);
        assertTrue(new File(ref.getUrl()).exists());
        assertTrue(activity.isPhotoInList(item.idAlbumRcm, item.id));
        assertEquals(context.getString(R.string.msg_added_to_album), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setAsWallpaperFromTheMenuAndCropThroughTheViewer() throws Exception {
        addPhotos(3, 3);
        MainActivity activity = launch();
        PhotoListFragment list = photos(activity, 3);
        WallpaperManager wm = WallpaperManager.getInstance(context);

        click(list.binding.btnMore);
        // The home-screen item in the menu sets the system wallpaper and confirms it with a toast.
        clickInDialog(R.id.btnHomeScreen);
        waitFor(() -> context.getString(R.string.msg_set_as_wp_success).equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM));

        click(list.binding.btnMore);
        clickInDialog(R.id.btnCrop);
        // The crop item opens the viewer instead of setting the wallpaper straight away.
        PhotoViewerFragment viewer = waitForShown(PhotoViewerFragment.class);
        click(viewer.getView().findViewById(R.id.btnLockScreen));
        waitFor(() -> shadowOf(wm).getBitmap(WallpaperManager.FLAG_LOCK) != null);
        Bitmap lock = shadowOf(wm).getBitmap(WallpaperManager.FLAG_LOCK);
        // Cropping the 200 by 100 source for the lock screen keeps the full height and cuts the
        // width.
        assertTrue(lock.getWidth() < 200 && lock.getHeight() == 100);

        // Back is pressed only after the activity reports the UI as no longer blocked; it must
        // then return to home.
        waitFor(() -> !activity.isUiBlocked());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitForShown(HomeFragment.class);
    }

    @Test
    public void downloadReusesAStoredFileElseWritesOneOrReportsFailure() throws Exception {
        addPhotos(1, 1);
        MainActivity activity = launch();
        PhotoItem item = photos(activity, 1).adapter.getItem(0);
        File[] got = new File[1];
        // The first download of a seeded photo lands in the temporary download folder under the
        // item's file name.
        activity.downloadPhoto(item, f -> got[0] = f);
        waitFor(() -> got[0] != null);
        assertEquals(new File(activity.getTmpDownloadFolder(), item.getFileName()), got[0]);

        File kept = new File(activity.getDownloadFolder(), item.getFileName());
        // Moving that file into the download folder makes the next call return it, so a stored
        // copy is used in place of the temporary one.
        assertTrue(got[0].renameTo(kept));
        got[0] = null;
        activity.downloadPhoto(item, f -> got[0] = f);
        waitFor(() -> got[0] != null);
        assertEquals(kept, got[0]);

        // A url to a file that does not exist, together with a new idPhoto, must end in the
        // download-failed toast.
        item.url = new File(context.getFilesDir(), "missing.png").getPath();
        item.idPhoto = "gone";
        activity.downloadPhoto(item, f -> { });
        waitFor(() -> context.getString(R.string.msg_download_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void rateUsShowsOnTheFifthHomeResumeAndDontAskAgainStopsIt() throws Exception {
        // Turns the review request on, so the rate prompt can appear at all.
        prefs.putBoolean("pref_is_show_request_review", true);
        MainActivity activity = launch();
        // The launch counts as the first home resume and four pause and resume cycles add four
        // more, giving five.
        for (int i = 0; i < 4; i++) {
            controller.pause().resume();
        }
        Dialog rate = latestDialog(R.id.skip);
        ((CheckBox) rate.findViewById(R.id.skip)).setChecked(true);
        click(rate.findViewById(R.id.btnCancel));
        assertTrue(prefs.getBoolean("pref_has_rated"));
        assertFalse(activity.shouldShowRateDialog());
    }

    @Test
    public void restartIsAskedWhenNoDataIsLoaded() throws Exception {
        // Clears the flag set in setUp, so the activity finds no loaded data.
        prefs.putBoolean("dataPhotoId0Ver_isLoadedVer_0", false);
        launch();
        // Gives the activity a second to put up the restart dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        clickInDialog(R.id.btnRestart);
        // Restart sends the user to SplashActivity.
        assertEquals("viet.dev.apps.sexygirlhd.activities.SplashActivity",
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forcedUpdatePromptFinishesAfterOpeningTheStore() throws Exception {
        // Equal current and required version values make the update prompt forced.
        prefs.putInt(ConfigKey.ERC_VER_APP_INT, 5);
        prefs.putInt(ConfigKey.ERC_REQUIRE_VER_APP_INT, 5);
        MainActivity activity = launch();
        Dialog update = latestDialog(R.id.btnReviewUpdate);
        // A forced prompt hides its cancel button.
        assertEquals(View.GONE, update.findViewById(R.id.btnReviewCancel).getVisibility());
        click(update.findViewById(R.id.btnReviewUpdate));
        // Update opens an intent whose data names this package and finishes the activity.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains(context.getPackageName()));
        assertTrue(activity.isFinishing());
    }
}
