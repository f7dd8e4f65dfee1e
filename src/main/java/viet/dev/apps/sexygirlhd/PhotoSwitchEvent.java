package viet.dev.apps.sexygirlhd;

/**
 * The interval timer ran out: the live wallpaper shows its next photo.
 */
public class PhotoSwitchEvent {
}
