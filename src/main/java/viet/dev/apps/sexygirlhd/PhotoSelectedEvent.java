/*
 * An immutable message: the album position and the photo's url are fixed in the constructor and
 * read as public fields.
 */
package viet.dev.apps.sexygirlhd;

/**
 * Asks the running live wallpaper to show this photo of the user's album.
 */
public class PhotoSelectedEvent {
    public final int position;
    public final String url;

    public PhotoSelectedEvent(int position, String url) {
        this.position = position;
        this.url = url;
    }
}
