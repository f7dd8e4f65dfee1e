/*
 * An immutable event carrying two flags set at construction: whether the photo was shown, and
 * whether the user asked for it.
 */
package viet.dev.apps.sexygirlhd;

/**
 * Posted by the live wallpaper engine after it tried to show a photo.
 */
public class PhotoLoadedEvent {
    private final boolean success;
    private final boolean userTriggered;

    public PhotoLoadedEvent(boolean success, boolean userTriggered) {
        this.success = success;
        this.userTriggered = userTriggered;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isUserTriggered() {
        return userTriggered;
    }
}
