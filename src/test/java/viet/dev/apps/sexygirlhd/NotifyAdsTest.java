/*
 * Robolectric tests for the reminder alarm and its notification, the Firebase push handler, and
 * ads served through AdManager, MainActivity and the two AdMob mediation adapters. The prefs flags
 * main_activity_active and can_update_photo decide whether the reminder broadcast posts anything.
 * launchMain stores ad unit ids in PrefStore and runs AdManager init before building the activity,
 * so the banner and the rewarded and interstitial loads read those ids. Unlike MainScreenTest, no
 * singletons are cleared here, and waitFor does not assert, so each test checks its own condition
 * again afterwards.
 */
package viet.dev.apps.sexygirlhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import viet.dev.apps.sexygirlhd.activities.MainActivity;
import viet.dev.apps.sexygirlhd.ads.mediation.AdMobBannerHighECPM;
import viet.dev.apps.sexygirlhd.ads.mediation.AdMobInterstitialHighECPM;
import viet.dev.apps.sexygirlhd.app.MyBroadcastNotification;
import viet.dev.apps.sexygirlhd.app.MyFirebaseMessagingService;

/**
 * The new-photo reminder, push messages, and the ads through the real ads SDK (which,
 * offline under Robolectric, reports every load as failed through its own listeners).
 */
@RunWith(RobolectricTestRunner.class)
public class NotifyAdsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Whatever store the singleton holds when the test instance is built; nothing here resets it
     * first.
     */
    private final PrefStore prefs = PrefStore.getInstance();

    /**
     * Runs only the main looper's due work without advancing its clock, sleeping 10 ms of real
     * time per pass for up to 1500 passes. It returns quietly when the time runs out.
     */
    private static void waitFor(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 1500 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Sends the broadcast straight to MyBroadcastNotification and returns the notification it
     * posts under id 68, or null when the receiver posted none.
     */
    private Notification fireReminder() {
        app.sendBroadcast(new Intent(app, MyBroadcastNotification.class));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(68);
    }

    @Test
    public void exitSchedulesReminderThatOpensMainAndStartCancelsIt() throws Exception {
        prefs.putBoolean("main_activity_active", false);
        // Flags main as inactive before exiting, which is the state the reminder check looks for.
        AppLifecycle.onExit();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        long ahead = alarm.getTriggerAtMs() - System.currentTimeMillis();
        // The alarm must fall at most 8 hours ahead and less than a minute short of that, which
        // leaves room for time spent between scheduling and this check.
        assertTrue(ahead > 8 * AlarmManager.INTERVAL_HOUR - 60000 && ahead <= 8 * AlarmManager.INTERVAL_HOUR);

        // Firing the alarm's PendingIntent runs the receiver as the system would.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(68);
        assertEquals(app.getString(R.string.msg_new_photo_update), n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("new_photo_update", n.getChannelId());
        // The notification's content intent opens MainActivity.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        // Starting the app again cancels the scheduled alarm and removes the posted notification.
        AppLifecycle.init();
        assertNull(alarms.getNextScheduledAlarm());
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(68));
    }

    @Test
    public void reminderStaysAwayWhileMainIsOpenOrUpdatesAreOff() {
        prefs.putBoolean("main_activity_active", true);
        // While main is active, the receiver posts nothing.
        assertNull(fireReminder());
        prefs.putBoolean("main_activity_active", false);
        prefs.putBoolean("can_update_photo", false);
        // With main inactive but photo updates switched off, it also posts nothing; only both
        // conditions together produce the notification.
        assertNull(fireReminder());
        prefs.putBoolean("can_update_photo", true);
        assertTrue(fireReminder() != null);
    }

    private void push(String action, String versionCode) {
        Bundle data = new Bundle();
        data.putString("action", action);
        data.putString("version_code", versionCode);
        data.putString("from", "sender");
        // Builds a RemoteMessage from the bundle and hands it straight to a service created by
        // Robolectric, with no real messaging involved.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void pushOfNewerVersionStoresTheUpdate() {
        prefs.putBoolean("pref_has_update", false);
        // Action "1" carrying version code 7, which is newer than the installed one, stores the
        // update flag and the code.
        push("1", "7");
        assertTrue(prefs.getBoolean("pref_has_update"));
        assertEquals(7, prefs.getInt("pref_version_code"));
    }

    @Test
    public void badOrOldPushStoresNothing() {
        prefs.putBoolean("pref_has_update", false);
        prefs.putInt("pref_version_code", 0);
        // An unknown action, a missing version code and a code that is not newer each leave both
        // prefs untouched.
        push("x", "7");
        push("1", null);
        push("1", "1"); // the installed version code: not newer
        assertFalse(prefs.getBoolean("pref_has_update"));
        assertEquals(0, prefs.getInt("pref_version_code"));
    }

    private MainActivity launchMain() {
        prefs.putString(ConfigKey.ERC_ID_AD_BANNER, "ca-app-pub-3940256099942544/6300978111");
        prefs.putString(ConfigKey.ERC_ID_AD_INTERSTITIAL, "ca-app-pub-3940256099942544/1033173712");
        prefs.putString(ConfigKey.ERC_ID_AD_REWARDED, "ca-app-pub-3940256099942544/5224354917");
        // Initialised after the ids are stored, so AdManager sees them.
        AdManager.getInstance().init(app);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void mainScreenShowsTheConfiguredBanner() {
        MainActivity activity = launchMain();
        ViewGroup container = activity.findViewById(R.id.adContainer);
        // The banner is the first child the activity adds to adContainer, and it carries the
        // configured unit id.
        AdView banner = (AdView) container.getChildAt(0);
        assertEquals("ca-app-pub-3940256099942544/6300978111", banner.getAdUnitId());
    }

    @Test
    public void unlockWithRewardedAdThatFailsToLoadShowsTheMessage() throws Exception {
        MainActivity activity = launchMain();
        boolean[] unlocked = {false};
        // The rewarded load fails offline, so the activity shows the load-failed toast and never
        // calls onUnlocked.
        activity.showRewardAd("p", new UnlockCallback() {
            @Override
            public void onUnlocked() {
                unlocked[0] = true;
            }

            @Override
            public void onCancel() {
            }
        });
        String failed = activity.getString(R.string.msg_ad_load_failed);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertFalse(unlocked[0]);
    }

    @Test
    public void rewardedAdWithoutAdUnitFailsAtOnce() {
        MainActivity activity = launchMain();
        // The rewarded id is cleared after launch, so this load finds no unit id.
        prefs.putString(ConfigKey.ERC_ID_AD_REWARDED, "");
        AdError[] error = {null};
        activity.loadRewardedAd(new AdListener() {
            @Override
            public void onAdFailed(AdError adError) {
                error[0] = adError;
            }

            @Override
            public void onAdLoaded(AdError adError) {
            }
        });
        // The failure arrives during the call itself, because it is checked with no waiting, and
        // it carries the SDK's invalid-request code.
        assertEquals(com.google.android.gms.ads.AdRequest.ERROR_CODE_INVALID_REQUEST, error[0].code);
    }

    @Test
    public void runAfterAdRunsTheActionWhenNoInterstitialIsLoaded() {
        MainActivity activity = launchMain();
        boolean[] ran = {false};
        // With no interstitial loaded, the action runs right away inside the call.
        activity.runAfterAd(1, () -> ran[0] = true);
        assertTrue(ran[0]);
    }

    @Test
    public void clearCacheAfterWallpaperChangeEmptiesTheCacheFolder() throws Exception {
        MainActivity activity = launchMain();
        // Both a nested folder with a file and a loose file go into the cache, so the check below
        // covers removal at both levels.
        File dir = new File(app.getCacheDir(), "img");
        dir.mkdirs();
        assertTrue(new File(dir, "a.jpg").createNewFile());
        assertTrue(new File(app.getCacheDir(), "b.jpg").createNewFile());
        boolean[] done = {false};
        activity.clearCacheAsync(() -> done[0] = true);
        waitFor(() -> done[0]);
        assertTrue(done[0]);
        // After the callback the cache directory is left with nothing in it.
        assertEquals(0, app.getCacheDir().list().length);
    }

    /** Records the mediation events an adapter relays. */
    private static class Relay implements CustomEventBannerListener, CustomEventInterstitialListener {
        final List<String> events = new ArrayList<>();

        public void onAdLoaded(android.view.View view) { events.add("loaded"); }
        public void onAdLoaded() { events.add("loaded"); }
        public void onAdFailedToLoad(int code) { events.add("failed " + code); }
        public void onAdOpened() { events.add("opened"); }
        public void onAdClicked() { events.add("clicked"); }
        public void onAdClosed() { events.add("closed"); }
        public void onAdLeftApplication() { events.add("left"); }
    }

    @Test
    public void mediationAdaptersRelayTheSdkLoadFailure() throws Exception {
        Relay banner = new Relay();
        AdMobBannerHighECPM bannerAdapter = new AdMobBannerHighECPM();
        // Both adapters request from the real SDK, which fails offline and reports through these
        // relays.
        bannerAdapter.requestBannerAd(app, banner, "ca-app-pub-3940256099942544/6300978111", AdSize.BANNER, null, null);
        Relay interstitial = new Relay();
        AdMobInterstitialHighECPM interstitialAdapter = new AdMobInterstitialHighECPM();
        interstitialAdapter.requestInterstitialAd(app, interstitial, "ca-app-pub-3940256099942544/1033173712", null, null);
        // Pausing and resuming the banner adapter between request and result must add no events of
        // their own.
        bannerAdapter.onPause();
        bannerAdapter.onResume();
        waitFor(() -> !banner.events.isEmpty() && !interstitial.events.isEmpty());
        // Each relay gets exactly one event, and it is a failure with its code.
        assertTrue(banner.events.toString(), banner.events.size() == 1 && banner.events.get(0).startsWith("failed "));
        assertTrue(interstitial.events.toString(), interstitial.events.size() == 1 && interstitial.events.get(0).startsWith("failed "));
    }

    @Test
    public void destroyedBannerAdapterRelaysNothing() throws Exception {
        Relay banner = new Relay();
        AdMobBannerHighECPM bannerAdapter = new AdMobBannerHighECPM();
        bannerAdapter.requestBannerAd(app, banner, "ca-app-pub-3940256099942544/6300978111", AdSize.BANNER, null, null);
        // Destroys the adapter right after the request, before the SDK can answer.
        bannerAdapter.onDestroy();
        // Gives pending main-thread work about a second to run, so a late load failure would have
        // time to reach the relay.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(banner.events.toString(), banner.events.isEmpty());
    }
}
