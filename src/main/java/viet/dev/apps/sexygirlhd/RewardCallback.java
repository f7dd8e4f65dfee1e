/*
 * One object gets both calls, but they arrive separately, and the ad code that calls them sets
 * their order.
 */
package viet.dev.apps.sexygirlhd;

/**
 * What happens to a rewarded ad once it is to be shown: onAdShown(true) when it opens, (false)
 * when it cannot show; onRewarded when the user has earned the reward.
 */
public interface RewardCallback {
    void onRewarded();

    void onAdShown(boolean shown);
}
