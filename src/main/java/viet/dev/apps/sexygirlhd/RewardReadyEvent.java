package viet.dev.apps.sexygirlhd;

/**
 * Posted by AdManager when a rewarded ad has loaded and can be shown.
 */
public class RewardReadyEvent {
}
