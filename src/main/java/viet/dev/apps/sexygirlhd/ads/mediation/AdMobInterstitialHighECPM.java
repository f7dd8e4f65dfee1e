/*
 * Works as an AdMob custom-event interstitial adapter. requestInterstitialAd creates an
 * InterstitialAd for the given ad unit, starts loading it at once, and relays each AdListener
 * callback to the mediation listener. showInterstitial shows whatever that InterstitialAd holds
 * and does nothing before a request has created it. The lifecycle callbacks hold no code, so
 * pausing and destroying are left to the SDK object. Leaving the app through the ad also records
 * an analytics event.
 */
package viet.dev.apps.sexygirlhd.ads.mediation;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import viet.dev.apps.sexygirlhd.app.MyApplication;
import viet.dev.apps.sexygirlhd.Config;

public class AdMobInterstitialHighECPM implements CustomEventInterstitial {

    private CustomEventInterstitialListener listener;
    private InterstitialAd interstitialAd;

    public AdMobInterstitialHighECPM() {
    }

    @Override
    public void requestInterstitialAd(Context context, final CustomEventInterstitialListener customEventInterstitialListener, String adUnitId, MediationAdRequest mediationAdRequest, Bundle bundle) {
        // The field is set before the ad listener is attached, so forwarded callbacks go to the
        // listener from the latest request.
        listener = customEventInterstitialListener;
        interstitialAd = new InterstitialAd(context);
        // adUnitId arrives as the mediation server parameter.
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (listener != null) {
                    listener.onAdClosed();
                }
                if (Config.debug) Log.e("interstitialAd", "onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                if (listener != null) {
                    listener.onAdFailedToLoad(errorCode);
                }
                if (Config.debug) Log.e("AdsHighECPM =>>",
                        "Interstitial.onAdFailedToLoad:" + errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                if (listener != null) {
                    listener.onAdLeftApplication();
                }
                // The event is logged after forwarding, once each time the user leaves the app
                // from the ad.
                MyApplication.logEvent("Click Interstitial HighECPM", "", 1L);
                if (Config.debug) Log.e("interstitialAd", "onAdLeftApplication");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (listener != null) {
                    listener.onAdOpened();
                }
                if (Config.debug) Log.e("AdsHighECPM =>>", "Interstitial.onAdOpened");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (listener != null) {
                    listener.onAdLoaded();
                }
                if (Config.debug) Log.e("AdsHighECPM =>>", "Interstitial.onAdLoaded");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        });
        // This is a plain request, so targeting from mediationAdRequest and the bundle is not
        // passed on.
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void showInterstitial() {
        // Guards against show being called before requestInterstitialAd has created the ad.
        if (interstitialAd != null) {
            interstitialAd.show();
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }
}
