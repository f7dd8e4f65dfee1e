/*
 * Base for the main activity. It records the day a session starts so that a session running past
 * midnight restarts through the splash, mirrors the active flag into prefs, builds analytics
 * values, and creates IndexPicker ad-slot spacers. It also drives rewarded and interstitial ads
 * through AdManager, with three fields of pending state: rewardedAdListener, rewardCallback and
 * afterAdAction. The handle* methods are the entry points for ad events. They read and clear the
 * listener or pending action before running it, so each runs once per request.
 */
package viet.dev.apps.sexygirlhd;

import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;
import java.util.Calendar;

import viet.dev.apps.sexygirlhd.activities.SplashActivity;
import viet.dev.apps.sexygirlhd.app.MyApplication;

/**
 * The base of the main screen: its session, analytics values and the ad slots of its lists.
 */
public class BaseMainActivity extends BaseActivity {
    /**
     * An ad slot follows every this many photos or videos in a list; the secondary list has its own
     * spacing.
     */
    private static final int AD_INTERVAL = 10;
    /**
     * Twenty items between ad slots in the secondary list, against ten in the main ones.
     */
    private static final int SECONDARY_AD_INTERVAL = 20;
    /**
     * Stays 0 until initSession runs; isSessionExpired treats 0 as no session, so only force can
     * expire it.
     */
    private long sessionStart;

    public void initSession() {
        sessionStart = System.currentTimeMillis();
        setSessionActive(true);
    }

    /**
     * main_activity_active tells the new-photo reminder that the app is open.
     */
    public void setSessionActive(boolean active) {
        putPrefBoolean("main_activity_active", active);
    }

    /**
     * A session that began on an earlier day is over: the app starts again through the splash,
     * which tops up the daily quotas. force ends it in any case.
     */
    public boolean isSessionExpired(long now, boolean force) {
        // Compares calendar year and day of year in the default time zone, not elapsed time.
        // Example: started 23:50 on Dec 31, checked 00:10 on Jan 1, and the years differ, so it
        // expires after 20 minutes. Started 08:00, checked 22:00 the same day, so it does not
        // expire. The year check is needed because the day of year alone would match the same date
        // a year later.
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(sessionStart);
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(now);
        boolean expired = force || (sessionStart > 0 && (start.get(Calendar.YEAR) != current.get(Calendar.YEAR)
                || start.get(Calendar.DAY_OF_YEAR) != current.get(Calendar.DAY_OF_YEAR)));
        if (expired) {
            // The splash is started before finish so the task is not left without an activity.
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
        return expired;
    }

    public void onCreateFinished() {
        Analytics.setCurrentScreen(this, getScreenName());
    }

    /**
     * The prefs to save when the screen closes; the caller adds to it.
     */
    public ArrayList<ConfigItem> getExitPrefs() {
        return new ArrayList<>();
    }

    /**
     * The base list holds only the app version; subclasses can add their own properties to it.
     */
    public ArrayList<AnalyticsEntry> getUserProperties() {
        ArrayList<AnalyticsEntry> properties = new ArrayList<>();
        properties.add(new AnalyticsEntry("AppVersion", MyApplication.getVersionName()));
        return properties;
    }

    public String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " API" + Build.VERSION.SDK_INT;
    }

    /**
     * "" on a real device; "_Emulator" where the build looks like an emulator's.
     */
    public String getSimulatorInfo() {
        String fingerprint = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT;
        // A null fingerprint counts as empty. Any one of the three checks marks the build as an
        // emulator.
        return fingerprint.startsWith("generic") || fingerprint.contains("emulator") || Build.MODEL.contains("sdk") ? "_Emulator" : "";
    }

    public IndexPicker createAdPickerFrom(int firstIndex) {
        // Ad slots come every AD_INTERVAL (10) items, starting from firstIndex.
        return new IndexPicker(AD_INTERVAL, firstIndex);
    }

    public IndexPicker createAdPicker() {
        return createAdPickerFrom(0);
    }

    public IndexPicker createSecondaryAdPickerFrom(int firstIndex) {
        return new IndexPicker(SECONDARY_AD_INTERVAL, firstIndex);
    }

    public IndexPicker createSecondaryAdPicker() {
        return createSecondaryAdPickerFrom(0);
    }

    // ---- Ads (rewarded and interstitial) ----

    private AdListener rewardedAdListener;
    private RewardCallback rewardCallback;
    private Runnable afterAdAction;

    /**
     * Starts loading the rewarded ad ahead of the user's choice.
     */
    public void prepareRewardedAd() {
        // Premium users never preload a rewarded ad here.
        if (!isPremium()) {
            AdManager.getInstance().loadRewardedAd(this);
        }
    }

    /**
     * Tells the listener when a rewarded ad is ready (RewardReadyEvent) or did not load
     * (RewardedAdFailedEvent); a later call replaces the listener.
     */
    public void loadRewardedAd(AdListener listener) {
        rewardedAdListener = listener;
        // When an ad is already loaded, the listener is told at once, with a null argument, before
        // this method returns.
        if (AdManager.getInstance().isRewardedAdLoaded()) {
            handleRewardReady();
        } else {
            AdManager.getInstance().loadRewardedAd(this);
        }
    }

    public void showRewardedAd(RewardCallback callback) {
        // Stored before the show so events raised during the show find it. When showRewardedAd
        // returns false, it is cleared and told onAdShown(false) at once.
        rewardCallback = callback;
        if (!AdManager.getInstance().showRewardedAd(this)) {
            rewardCallback = null;
            callback.onAdShown(false);
        }
    }

    public void onRewardedAdFailed() {
        // Drops the listener without notifying it; handleRewardedAdFailedEvent is the path that
        // passes the error to onAdFailed.
        rewardedAdListener = null;
        Analytics.logEvent("RewardedAdFailed");
    }

    /**
     * adType 1 is the interstitial before new photos: a loaded one shows first and the action runs
     * when it closes (InterstitialEvent); otherwise the action runs now and the next one loads.
     */
    public void runAfterAd(int adType, Runnable action) {
        // isPremium short-circuits, so premium users never reach showInterstitial. While an
        // earlier action waits for its ad to close, afterAdAction is set: a second request shows
        // no ad and runs its action at once.
        if (!isPremium() && afterAdAction == null && AdManager.getInstance().showInterstitial()) {
            afterAdAction = action;
            return;
        }
        runAction(action);
        if (!isPremium()) {
            // Only reached when no ad was shown, so the next interstitial is loaded ahead of time.
            AdManager.getInstance().loadInterstitial(this);
        }
    }

    public void handleRewardReady() {
        // Cleared before the call, so a listener that calls loadRewardedAd again registers afresh
        // and is not wiped afterwards.
        AdListener listener = rewardedAdListener;
        rewardedAdListener = null;
        if (listener != null) {
            listener.onAdLoaded(null);
        }
    }

    public void handleShowReward() {
        // rewardCallback is kept, so the later RewardEvent (earned or closed) still reaches it.
        if (rewardCallback != null) {
            rewardCallback.onAdShown(true);
        }
    }

    public void handleInterstitial() {
        // Cleared before running, so an action that calls runAfterAd again can queue behind a new
        // ad.
        Runnable action = afterAdAction;
        afterAdAction = null;
        if (action != null) {
            runAction(action);
        }
        // The next interstitial is loaded after every close, whether or not an action was pending.
        AdManager.getInstance().loadInterstitial(this);
    }

    public void handleRewardEvent(RewardEvent event) {
        RewardCallback callback = rewardCallback;
        if (callback == null) {
            return;
        }
        // EARNED keeps the callback for the closing event; any other type ends the request, and
        // only SHOW_FAILED reports onAdShown(false). Example: EARNED calls onRewarded; the next
        // non-EARNED event clears the callback with no further call.
        if (event.type == RewardEvent.EARNED) {
            callback.onRewarded();
        } else {
            rewardCallback = null;
            if (event.type == RewardEvent.SHOW_FAILED) {
                callback.onAdShown(false);
            }
        }
    }

    public void handleRewardedAdFailedEvent(RewardedAdFailedEvent event) {
        // Read and cleared first, as in handleRewardReady, so the failure is reported at most once
        // per request.
        AdListener listener = rewardedAdListener;
        rewardedAdListener = null;
        if (listener != null) {
            listener.onAdFailed(event.error);
        }
    }
}
