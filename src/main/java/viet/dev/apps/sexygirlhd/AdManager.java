/*
 * Builds, loads and shows the three ad kinds through the Google Mobile Ads SDK. Each outcome is
 * posted as an event on the default EventBus instead of being returned. One lazily created
 * singleton holds the current interstitial and rewarded ad. The activity calls init once, then
 * attachBanner (which also starts the interstitial), then loadRewardedAd and later showRewardedAd.
 * The rewardedLoading flag and the loaded checks keep at most one request per kind in flight. No
 * lock guards the fields, and the SDK callbacks write them too.
 */
package viet.dev.apps.sexygirlhd;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's AdMob ads through the ads SDK: the main screen's banner, the interstitial shown before
 * new photos are unlocked and the rewarded ad of the unlock flow. The ad unit ids are the config
 * values ERC_ID_AD_BANNER, ERC_ID_AD_INTERSTITIAL and ERC_ID_AD_REWARDED; with no id the ad is not
 * requested. Results reach the activity as events (RewardReadyEvent, RewardedAdFailedEvent,
 * ShowRewardEvent, RewardEvent, InterstitialEvent). Used on the main thread, except getScreenSize.
 */
public class AdManager {
    private static final String TAG = "AdManager";
    /**
     * Created on first getInstance and never cleared here, so it lives as long as the process.
     */
    private static AdManager instance;
    /**
     * Replaced only when it is neither loading nor loaded.
     */
    private InterstitialAd interstitialAd;
    private RewardedAd rewardedAd;
    /**
     * True from the start of a rewarded load until either load callback, so repeated
     * loadRewardedAd calls in that time do nothing.
     */
    private boolean rewardedLoading;

    /**
     * synchronized makes the lazy creation happen once even if two threads ask first.
     */
    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void init(Context context) {
        MobileAds.initialize(context);
    }

    /**
     * Puts a banner into the container and loads it, and starts loading the interstitial that the
     * first runAfterAd can show.
     */
    public void attachBanner(Activity activity, ViewGroup container) {
        String unitId = PrefStore.getInstance().getString(ConfigKey.ERC_ID_AD_BANNER);
        // With no banner id nothing is added to the container, but the interstitial load below
        // still runs.
        if (!TextUtils.isEmpty(unitId)) {
            AdView adView = new AdView(activity);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(unitId);
            adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(int code) {
                    Logger.d(TAG, "banner failed to load: " + code);
                }
            });
            // Clearing first keeps a second call from stacking two banners in the container.
            container.removeAllViews();
            container.addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
        }
        loadInterstitial(activity);
    }

    /**
     * The display's full size in pixels, system bars included.
     */
    public Point getScreenSize(Context context) {
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealSize(size);
        return size;
    }

    /**
     * Starts loading an interstitial unless one is loaded or loading.
     */
    public void loadInterstitial(Context context) {
        String unitId = PrefStore.getInstance().getString(ConfigKey.ERC_ID_AD_INTERSTITIAL);
        // An empty id returns at once, and an ad still loading also returns, so no second request
        // starts.
        if (TextUtils.isEmpty(unitId)
                || (interstitialAd != null && (interstitialAd.isLoading() || interstitialAd.isLoaded()))) {
            return;
        }
        // The ad is kept in the singleton beyond any one activity, so it is built on the
        // application context, not the one given.
        interstitialAd = new InterstitialAd(context.getApplicationContext());
        interstitialAd.setAdUnitId(unitId);
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int code) {
                Logger.d(TAG, "interstitial failed to load: " + code);
            }

            @Override
            public void onAdClosed() {
                // Only a close posts InterstitialEvent. A failed load posts nothing, and
                // showInterstitial then returns false.
                EventBus.getDefault().post(new InterstitialEvent());
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the loaded interstitial; false when none is loaded. InterstitialEvent follows when it
     * closes.
     */
    public boolean showInterstitial() {
        if (interstitialAd == null || !interstitialAd.isLoaded()) {
            return false;
        }
        interstitialAd.show();
        return true;
    }

    public boolean isRewardedAdLoaded() {
        return rewardedAd != null && rewardedAd.isLoaded();
    }

    /**
     * Starts loading a rewarded ad unless one is loaded or loading. RewardReadyEvent follows when
     * it has loaded, RewardedAdFailedEvent when it has not.
     */
    public void loadRewardedAd(Context context) {
        // A call while a load is pending, or after one has loaded, returns without any event, so
        // the caller waits for the first result or shows the loaded ad.
        if (rewardedLoading || isRewardedAdLoaded()) {
            return;
        }
        String unitId = PrefStore.getInstance().getString(ConfigKey.ERC_ID_AD_REWARDED);
        if (TextUtils.isEmpty(unitId)) {
            // Without an id the failure is reported at once with ERROR_CODE_INVALID_REQUEST, so
            // listeners still get a result. rewardedLoading stays false, so the next call checks
            // the id again.
            EventBus.getDefault().post(new RewardedAdFailedEvent(new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST)));
            return;
        }
        final RewardedAd ad = new RewardedAd(context.getApplicationContext(), unitId);
        // Stored before the load starts, so isRewardedAdLoaded sees this ad once the SDK marks it
        // loaded.
        rewardedAd = ad;
        rewardedLoading = true;
        ad.loadAd(new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                rewardedLoading = false;
                EventBus.getDefault().post(new RewardReadyEvent());
            }

            @Override
            public void onRewardedAdFailedToLoad(int code) {
                rewardedLoading = false;
                // The field is cleared only while it still points at this ad, so a newer ad in it
                // is left alone. After that isRewardedAdLoaded is false and the next
                // loadRewardedAd starts over.
                if (rewardedAd == ad) {
                    rewardedAd = null;
                }
                EventBus.getDefault().post(new RewardedAdFailedEvent(new AdError(code)));
            }
        });
    }

    /**
     * Shows the loaded rewarded ad once; false when none is loaded. ShowRewardEvent follows when it
     * opens and RewardEvent for the reward, the close or a failure to show.
     */
    public boolean showRewardedAd(Activity activity) {
        if (!isRewardedAdLoaded()) {
            return false;
        }
        RewardedAd ad = rewardedAd;
        // Cleared before show, so this ad is shown once and the next loadRewardedAd builds a fresh
        // one instead of returning early.
        rewardedAd = null;
        ad.show(activity, new RewardedAdCallback() {
            @Override
            public void onRewardedAdOpened() {
                EventBus.getDefault().post(new ShowRewardEvent());
            }

            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                // One show can post both an EARNED and a CLOSED RewardEvent, and listeners tell
                // them apart by that value.
                EventBus.getDefault().post(new RewardEvent(RewardEvent.EARNED));
            }

            @Override
            public void onRewardedAdClosed() {
                EventBus.getDefault().post(new RewardEvent(RewardEvent.CLOSED));
            }

            @Override
            public void onRewardedAdFailedToShow(int code) {
                // The ad has already left the field, so after a failed show a new load is needed
                // before showing again.
                EventBus.getDefault().post(new RewardEvent(RewardEvent.SHOW_FAILED));
            }
        });
        return true;
    }
}
