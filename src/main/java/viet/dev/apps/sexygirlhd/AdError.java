/*
 * Wraps one integer error code, fixed once built, for the ad failure events.
 */
package viet.dev.apps.sexygirlhd;

/**
 * An ad that did not load: the ads SDK's error code (AdRequest.ERROR_CODE_*).
 */
public class AdError {
    public final int code;

    public AdError(int code) {
        this.code = code;
    }
}
