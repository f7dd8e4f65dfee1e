package viet.dev.apps.sexygirlhd;

/**
 * An ad that did not load or show: the ads SDK's error code (AdRequest.ERROR_CODE_*) and a text.
 */
public class AdError {
    public final int code;
    public final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }
}
