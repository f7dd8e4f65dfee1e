/*
 * type holds one of the three constants, fixed in the constructor; nothing checks that some other
 * int isn't passed.
 */
package viet.dev.apps.sexygirlhd;

/**
 * Posted by AdManager for a shown rewarded ad: the reward was earned, the ad closed, or it could
 * not show.
 */
public class RewardEvent {
    public static final int EARNED = 0;
    public static final int CLOSED = 1;
    public static final int SHOW_FAILED = 2;

    public final int type;

    public RewardEvent(int type) {
        this.type = type;
    }
}
