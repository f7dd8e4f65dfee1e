/*
 * Four plain constants. UrlOpener.setWallpaper treats any target other than HOME_SCREEN and
 * LOCK_SCREEN, CROP included, as both.
 */
package viet.dev.apps.sexygirlhd;

/**
 * Where a photo is set: home screen, lock screen, both, or first to the crop screen.
 */
public enum WallpaperTarget {
    HOME_SCREEN,
    LOCK_SCREEN,
    BOTH,
    CROP
}
