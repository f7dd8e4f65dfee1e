/*
 * visible is fixed when the event is made and keeps the value the service had at that moment.
 */
package viet.dev.apps.sexygirlhd;

/**
 * Posted by MyService with the live wallpaper's visibility as the service last knew it.
 */
public class WallpaperVisibleEvent {
    public final boolean visible;

    public WallpaperVisibleEvent(boolean visible) {
        this.visible = visible;
    }
}
