/*
 * An immutable pair of a photo's file path and its album position.
 */
package viet.dev.apps.sexygirlhd;

/**
 * The photo the live wallpaper shows: its file path and its position in the user's album.
 */
public class LiveWallpaperPhoto {
    public final String path;
    public final int photoId;

    public LiveWallpaperPhoto(String path, int photoId) {
        this.path = path;
        this.photoId = photoId;
    }
}
