/*
 * A global switch, debug, that starts true and can be changed at run time because it is not final.
 */
package viet.dev.apps.sexygirlhd;

/**
 * Build settings: debug turns on the debug logs.
 */
public final class Config {
    public static boolean debug = true;

    private Config() {
    }
}
