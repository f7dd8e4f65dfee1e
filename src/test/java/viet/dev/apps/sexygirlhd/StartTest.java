/*
 * Drives the app's start-up under Robolectric against a local StubServer. Each test launches
 * SplashActivity as the launcher would and advances the main looper past its start delay. It then
 * checks what the splash started, which dialog it showed, what it wrote to PrefStore and how many
 * rows reached the database. setUp resets the PrefStore, DatabaseManager and AppSettings
 * singletons and points the server.url property at a fresh stub, so every test begins as a first
 * install; tearDown stops the stub and clears the property. waitFor interleaves looper idling with
 * real sleeps, because the stub answers on other threads.
 */
package viet.dev.apps.sexygirlhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.os.UserManager;
import android.provider.Settings;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import viet.dev.apps.sexygirlhd.activities.MainActivity;
import viet.dev.apps.sexygirlhd.activities.SplashActivity;
import viet.dev.apps.sexygirlhd.stubs.StubServer;

/** The start from SplashActivity through config and data to MainActivity, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The Robolectric application; the connectivity and user services taken from it are shadowed
     * per test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A new stub per test, so its request log from getRequests holds only this test's calls.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Singletons from an earlier test hold that test's prefs and database.
        ReflectionHelpers.setStaticField(PrefStore.class, "instance", null);
        // The database reference is cleared too, so no test counts rows left by another.
        DatabaseManager.database = null;
        AppSettings.destroyInstance();
        // Only the URL the stub reports through getBaseUrl is used afterwards, whatever port it
        // ends up on.
        server = StubServer.start(0);
        // The code under test takes its data URL from this property, as
        // failedFetchOnFirstStartAsksForNetworkNotMain shows by pointing it at a failing path; it
        // must be set before any activity is launched.
        System.setProperty("server.url", server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so nothing after this test reaches the stopped stub through it.
        System.clearProperty("server.url");
    }

    /**
     * Polls up to 1500 times, each round running due main-looper work and then sleeping 10 ms of
     * real time so the stub's threads can answer. That is at least 15 s before the final assert
     * fails the test, and a condition already true returns at once.
     */
    private static void waitFor(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 1500 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(cond.getAsBoolean());
    }

    /** Launches the splash as the launcher does and lets its 500 ms start delay pass. */
    private SplashActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // 600 ms of looper time covers the 500 ms delay with margin, so the splash's delayed start
        // work has run on return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return splash;
    }

    private static Intent waitForMain(Activity splash) throws InterruptedException {
        // Peeking leaves the started intent queued until the next line takes it.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Handing over to MainActivity also ends the splash.
        assertTrue(splash.isFinishing());
        return next;
    }

    private static boolean dialogShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    private long count(String table) {
        // Called for its side effect: setUp cleared DatabaseManager.database, and getDatabase is
        // read right after.
        DatabaseManager.getInstance();
        // queryNumEntries counts every row of the table.
        return android.database.DatabaseUtils.queryNumEntries(DatabaseManager.getDatabase(), table);
    }

    private void setNetwork(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi NetworkInfo means online; a null active network means offline.
        shadowOf(cm).setActiveNetworkInfo(up ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void firstStartLoadsConfigAndDataThenShowsHome() throws Exception {
        // waitForMain already asserts the hand-over, so reaching the next line means config and
        // album data were fetched and stored.
        Intent next = waitForMain(launch());
        PrefStore prefs = PrefStore.getInstance();
        // The stub's config values are copied into PrefStore (20 downloads a day, app version 1),
        // and the daily counter for slot 0 starts at that same 20.
        assertEquals(20, prefs.getInt(ConfigKey.ERC_NUM_CAN_DL_DAILY_INT));
        assertEquals(1, prefs.getInt(ConfigKey.ERC_VER_APP_INT));
        // The loaded flag for album 0 at version 0 is set once its 24 rows are in tblPhoto.
        assertTrue(prefs.getBoolean("dataPhotoId0Ver_isLoadedVer_0"));
        assertEquals(24, count("tblPhoto"));
        assertEquals(20, prefs.getInt("pref_num_can_dl_daily0"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Only 12 of the 24 stored rows are expected in the cache for album 0, and the list
        // adapter must show at least those 12.
        waitFor(() -> main.getAlbumCache().getCachedCount(0) == 12);
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.mainFrameContent);
        PhotoListFragment photos = (PhotoListFragment) home.getCurrentFragment();
        waitFor(() -> photos.adapter != null && photos.adapter.getItemCount() >= 12);
        // Photo URLs are built on the stub's base URL, so they follow server.url.
        assertTrue(main.getAlbumCache().getPhotos(0).get(0).getUrl().startsWith(server.getBaseUrl() + "/files/photos/"));
    }

    @Test
    public void offlineShowsNetworkDialogAndRetryFetches() throws Exception {
        // Offline before launch, so the splash must not contact the server at all.
        setNetwork(false);
        SplashActivity splash = launch();
        assertTrue(dialogShowing());
        assertFalse(server.getRequests().contains("/config"));
        // Back from the Wi-Fi settings (request 12368), still offline: the dialog shows again.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOpenSetting).performClick();
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.getAction());
        // The settings screen returns RESULT_CANCELED; after 600 ms of looper time the splash has
        // checked the network again.
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(dialogShowing());

        setNetwork(true);
        // Retry with the network back runs the normal start, so /config is fetched and
        // MainActivity follows.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRetry).performClick();
        waitForMain(splash);
        assertTrue(server.getRequests().contains("/config"));
    }

    @Test
    public void newPackageShowsRedirectAndConfirmOpensIt() throws Exception {
        // A non-empty new-package value in the stub's config makes the splash offer the new app
        // instead of continuing.
        server.putConfig(ConfigKey.ERC_NEW_PACKAGE, "https://example.org/new-app");
        SplashActivity splash = launch();
        waitFor(StartTest::dialogShowing);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ReviewDialog);
        // Confirming opens that address with ACTION_VIEW and finishes the splash.
        dialog.findViewById(R.id.btnReviewUpdate).performClick();
        Intent open = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.org/new-app", open.getDataString());
        assertTrue(splash.isFinishing());
        // The splash stops before the values are applied.
        assertFalse(PrefStore.getInstance().contains(ConfigKey.ERC_NUM_CAN_DL_DAILY_INT));
    }

    @Test
    public void restrictedOrSecondStartFinishesAtOnce() throws Exception {
        UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
        // With setting wallpapers disallowed for this user, the splash finishes without starting
        // anything.
        shadowOf(um).setUserRestriction(Process.myUserHandle(), UserManager.DISALLOW_SET_WALLPAPER, true);
        SplashActivity splash = launch();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(um).setUserRestriction(Process.myUserHandle(), UserManager.DISALLOW_SET_WALLPAPER, false);
        ActivityController<SplashActivity> second = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // A splash that is not the task root, as on a launch into a running task, also finishes
        // straight away.
        shadowOf(second.get()).setIsTaskRoot(false);
        second.setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(second.get().isFinishing());
        // Neither start reached the stub.
        assertTrue(server.getRequests().isEmpty());
    }

    @Test
    public void laterStartReusesDataAndMainSavesExitPrefs() throws Exception {
        Intent next = waitForMain(launch());
        // Running MainActivity through destroy makes it save the exit time checked below.
        Robolectric.buildActivity(MainActivity.class, next).setup().pause().stop().destroy();
        PrefStore prefs = PrefStore.getInstance();
        assertTrue(prefs.getLong("pref_last_time_logout") > 0);
        // Resetting the stored config version lets the wait below see MainActivity write it again.
        prefs.putLong("db_config_ver", 0L);

        next = waitForMain(launch());
        // The album's loaded flag is set, so its rows are not downloaded again.
        assertEquals(1, server.getRequests().stream().filter("/albums/0.json"::equals).count());
        assertEquals(24, count("tblPhoto"));
        // The second start counts as the second login.
        assertEquals(2, InstallerInfo.getInstance().getLoginCount());
        Robolectric.buildActivity(MainActivity.class, next).setup();
        // MainActivity writes db_config_ver back as 1 and stores the current version code off the
        // test thread, hence the wait.
        waitFor(() -> prefs.getLong("db_config_ver") == 1L);
        assertEquals(1, prefs.getInt("current_version_code"));
    }

    @Test
    public void failedFetchOnFirstStartAsksForNetworkNotMain() throws Exception {
        // Every fetch now goes to a path under /missing, so the first start cannot load its
        // config.
        System.setProperty("server.url", server.getBaseUrl() + "/missing");
        SplashActivity splash = launch();
        waitFor(StartTest::dialogShowing);
        assertNull(shadowOf(splash).getNextStartedActivity());
        // With no data on a first start, the splash stays open behind the network dialog.
        assertFalse(splash.isFinishing());
    }

    @Test
    public void fetchAnsweringAfterStopStillCancelsTheExitTimeout() throws Exception {
        // The stub holds each answer 300 ms of real time, so the splash is paused and stopped
        // before the config arrives.
        server.delayMs = 300;
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        splash.pause().stop();
        // configDone shows the late answer was still handled after onStop.
        waitFor(() -> splash.get().configDone);
        // Had the answer been dropped with the stop, the 15 s timeout would end the process here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        waitForMain(splash.get());
    }

    @Test
    public void newAlbumVersionStoresNoDuplicateRows() throws Exception {
        waitForMain(launch());
        // Album 0 moves to version 1 with the same data file, so the next start loads it again.
        server.putConfig(ConfigKey.ERC_DATA_RCM_PHOTO_JS_ARR, "[{\"id\":0,\"ver\":1,\"data\":\"albums/0.json\"}]");
        waitForMain(launch());
        assertTrue(PrefStore.getInstance().getBoolean("dataPhotoId0Ver_isLoadedVer_1"));
        // The reload replaces the album's rows rather than adding to them, leaving 24.
        assertEquals(24, count("tblPhoto"));
    }

    @Test
    public void staleSavedStateRestartsThroughSplash() {
        Bundle state = new Bundle();
        // A saved state stamped 4 hours, 14,400,000 ms, in the past.
        state.putLong("timeSaveState", System.currentTimeMillis() - 4L * 60 * 60 * 1000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create(state).get();
        // MainActivity drops state this old and restarts the flow at SplashActivity.
        assertTrue(main.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
