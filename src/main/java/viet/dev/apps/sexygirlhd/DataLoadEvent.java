package viet.dev.apps.sexygirlhd;

/**
 * Posted by AdManager when a rewarded ad could not be loaded.
 */
public class DataLoadEvent {
    public final AdError error;

    public DataLoadEvent(AdError error) {
        this.error = error;
    }
}
