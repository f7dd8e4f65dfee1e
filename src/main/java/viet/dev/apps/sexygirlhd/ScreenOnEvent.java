package viet.dev.apps.sexygirlhd;

/**
 * Sticky state of the photo live wallpaper: active while an engine runs.
 */
public class ScreenOnEvent {
    private final boolean active;
    public final boolean fromEngine;

    public ScreenOnEvent(boolean active) {
        this(active, true);
    }

    public ScreenOnEvent(boolean active, boolean fromEngine) {
        this.active = active;
        this.fromEngine = fromEngine;
    }

    public boolean isActive() {
        return active;
    }
}
