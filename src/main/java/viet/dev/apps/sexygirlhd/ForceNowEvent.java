package viet.dev.apps.sexygirlhd;

/**
 * Asks the running live wallpaper to move to the next photo now.
 */
public class ForceNowEvent {
}
