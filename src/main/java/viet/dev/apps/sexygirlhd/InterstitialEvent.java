package viet.dev.apps.sexygirlhd;

/**
 * Posted by AdManager when the interstitial shown by runAfterAd has closed.
 */
public class InterstitialEvent {
}
