package viet.dev.apps.sexygirlhd;

/**
 * Posted by AdManager for a shown rewarded ad: the reward was earned, the ad closed, or it could
 * not show (code = the SDK's RewardedAdCallback.ERROR_CODE_*).
 */
public class RewardEvent {
    public static final int EARNED = 0;
    public static final int CLOSED = 1;
    public static final int SHOW_FAILED = 2;

    public final int type;
    public final int code;

    public RewardEvent(int type, int code) {
        this.type = type;
        this.code = code;
    }
}
