/*
 * An immutable flag saying whether the live wallpaper is active, and whether an engine reported
 * it.
 */
package viet.dev.apps.sexygirlhd;

/**
 * Sticky state of the photo live wallpaper: active while an engine runs.
 */
public class LiveWallpaperActiveEvent {
    private final boolean active;
    public final boolean fromEngine;

    public LiveWallpaperActiveEvent(boolean active) {
        // The one-argument form marks the event as coming from an engine.
        this(active, true);
    }

    public LiveWallpaperActiveEvent(boolean active, boolean fromEngine) {
        this.active = active;
        this.fromEngine = fromEngine;
    }

    public boolean isActive() {
        return active;
    }
}
