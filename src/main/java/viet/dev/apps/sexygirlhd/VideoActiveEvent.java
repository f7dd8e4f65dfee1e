/*
 * The active flag is fixed in the constructor, and subscribers read it from the sticky copy.
 */
package viet.dev.apps.sexygirlhd;

/**
 * Sticky state of the video wallpaper: active while its engine runs.
 */
public class VideoActiveEvent {
    public final boolean active;

    public VideoActiveEvent(boolean active) {
        this.active = active;
    }
}
