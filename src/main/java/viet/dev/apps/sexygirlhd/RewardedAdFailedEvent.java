/*
 * Carries the load error unchanged to subscribers, in a final field set once.
 */
package viet.dev.apps.sexygirlhd;

/**
 * Posted by AdManager when a rewarded ad could not be loaded.
 */
public class RewardedAdFailedEvent {
    public final AdError error;

    public RewardedAdFailedEvent(AdError error) {
        this.error = error;
    }
}
