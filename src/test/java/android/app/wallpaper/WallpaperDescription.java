/*
 * Empty and final with a private constructor, so nothing can create or extend it; only its name is
 * needed.
 */
package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this API 36 class in its fields and
 * methods; SDK 35's android-all lacks it, so WallpaperManager could not load in tests. Nothing
 * on SDK 35 calls it: the type only has to exist.
 */
public final class WallpaperDescription {
    private WallpaperDescription() {
    }
}
