/*
 * A clock gate with no thread or callback of its own: configure stamps the time, and the caller
 * polls isReady until it turns true.
 */
package viet.dev.apps.sexygirlhd;

/**
 * Holds the splash back for a moment before the main screen opens. mode 0 is off; any other mode
 * makes the splash wait until value ms have passed since configure.
 */
public class RequestGate {
    private int mode;
    private int value;
    private long configuredAt;

    /**
     * Returns true when the splash must wait for isReady.
     */
    public boolean configure(int mode, int value, long interval, int limit) {
        this.mode = mode;
        this.value = value;
        configuredAt = System.currentTimeMillis();
        return mode != 0;
    }

    public boolean isReady() {
        // Example: configure(1, 1500, ...) at time T keeps isReady false until T + 1500 ms. A
        // value of 0 is ready at once, and before any configure mode is 0, so the gate reads as
        // ready.
        return mode == 0 || System.currentTimeMillis() - configuredAt >= value;
    }
}
