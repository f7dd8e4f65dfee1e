/*
 * When run, sends a precacheComplete event for one source to the player bridge under the
 * onPrecacheEvent name.
 */
package viet.dev.apps.sexygirlhd;

import java.util.HashMap;
import java.util.Map;

/**
 * A {@link Runnable} to send 'precacheComplete' event.
 */
public final class PrecacheCompleteRunnable implements Runnable {

    public final String url;
    public final String cachedUrl;
    public final long duration;
    public final PlayerEventBridge player;

    public PrecacheCompleteRunnable(PlayerEventBridge player, String url, String cachedUrl, long duration) {
        this.url = url;
        this.cachedUrl = cachedUrl;
        this.duration = duration;
        this.player = player;
    }

    @Override
    public final void run() {
        Map<String, String> event = new HashMap<>();
        event.put("event", "precacheComplete");
        event.put("src", url);
        event.put("cachedSrc", cachedUrl);
        // Map values are strings, so the duration goes out as decimal text; 1500 becomes "1500".
        event.put("totalDuration", Long.toString(duration));
        PlayerEventBridge.sendEvent(this.player, "onPrecacheEvent", event);
    }
}
