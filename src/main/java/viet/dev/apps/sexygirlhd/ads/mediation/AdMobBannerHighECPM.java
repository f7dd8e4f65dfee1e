/*
 * Works as an AdMob custom-event banner adapter. When the mediation layer calls requestBannerAd,
 * it builds its own AdView for the ad unit passed in as the server parameter and loads a plain
 * request. It then relays each AdView callback to the mediation listener, handing over the AdView
 * itself once the ad loads. onPause, onResume and onDestroy forward the lifecycle to that view and
 * do nothing until requestBannerAd has created it. Leaving the app through the ad also records an
 * analytics event in MyApplication.
 */
package viet.dev.apps.sexygirlhd.ads.mediation;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import viet.dev.apps.sexygirlhd.app.MyApplication;
import viet.dev.apps.sexygirlhd.Config;

public class AdMobBannerHighECPM implements CustomEventBanner {

    /**
     * The anonymous AdListener reaches this field through the outer instance. onDestroy nulls it,
     * which is why every callback checks for null before forwarding.
     */
    private CustomEventBannerListener listener;
    private AdView adView;

    @Override
    public void requestBannerAd(Context context, final CustomEventBannerListener listener, String serverParameter, AdSize adSize, MediationAdRequest mediationAdRequest, Bundle bundle) {
        this.listener = listener;
        adView = new AdView(context);
        // The adSize parameter is ignored, so the banner always asks for full width and automatic
        // height.
        adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, AdSize.AUTO_HEIGHT));
        // serverParameter is used unchanged as the ad unit ID.
        adView.setAdUnitId(serverParameter);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                MyApplication.logEvent("Click Banner HighECPM", "", 1L);
                if (AdMobBannerHighECPM.this.listener != null) {
                    AdMobBannerHighECPM.this.listener.onAdLeftApplication();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (AdMobBannerHighECPM.this.listener != null) {
                    // The loaded AdView itself is handed to the mediation layer, which places it
                    // on screen.
                    AdMobBannerHighECPM.this.listener.onAdLoaded(adView);
                }
                if (Config.debug) Log.e("AdsHighECPM =>>", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (AdMobBannerHighECPM.this.listener != null) {
                    AdMobBannerHighECPM.this.listener.onAdFailedToLoad(errorCode);
                }
                if (Config.debug) Log.e("AdsHighECPM =>>", "onAdFailedToLoad:" + errorCode);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if (AdMobBannerHighECPM.this.listener != null) {
                    AdMobBannerHighECPM.this.listener.onAdClicked();
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (AdMobBannerHighECPM.this.listener != null) {
                    AdMobBannerHighECPM.this.listener.onAdClosed();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (AdMobBannerHighECPM.this.listener != null) {
                    AdMobBannerHighECPM.this.listener.onAdOpened();
                }
                if (Config.debug) Log.e("AdsHighECPM =>>", "onAdOpened");
            }
        });
        // No targeting from mediationAdRequest or the bundle is copied into this request.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
            // Any callback that arrives after this point finds a null listener and forwards
            // nothing.
            listener = null;
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
    }
}
