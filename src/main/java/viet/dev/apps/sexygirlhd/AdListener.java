/*
 * A callback pair that reports a rewarded-ad load result, and both methods carry an AdError.
 */
package viet.dev.apps.sexygirlhd;

/**
 * The result of a rewarded-ad load: onAdLoaded when it is ready to show, onAdFailed with the
 * SDK's error otherwise.
 */
public interface AdListener {
    void onAdFailed(AdError adError);

    void onAdLoaded(AdError adError);
}
