/*
 * Static helpers with no shared state. open and openStore start activities on the caller's thread.
 * openStream and setWallpaper block on network or disk work, so they belong on a background
 * thread. setWallpaper decodes the picture through BitmapLoader, optionally cuts it by a CropRect,
 * and maps the WallpaperTarget to WallpaperManager flags.
 */
package viet.dev.apps.sexygirlhd;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens links and store pages, streams URLs and sets pictures as the wallpaper.
 */
public final class UrlOpener {
    private UrlOpener() {
    }

    /** Opens the URL in a browser or the app that handles it. */
    public static void open(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws,
        // so service and application contexts get the flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the store page of the package; the web page when no store app is there. */
    public static void openStore(Activity activity, String pkg) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        }
    }

    /**
     * Opens an HTTP GET stream; the timeouts are in ms (0 = none). Null when the server does
     * not answer 200.
     */
    public static InputStream openStream(String url, int connectTimeout, int readTimeout, String tag) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setRequestProperty("User-Agent", tag);
        // getResponseCode sends the request. Any other status, such as 404 or 500, closes the
        // connection and gives null.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            return null;
        }
        // The caller owns the stream and must close it; the read timeout still applies to reads
        // from it.
        return connection.getInputStream();
    }

    /** The file name at the end of a path or URL, without the query. */
    public static String extractName(String url) {
        if (url == null) {
            return "";
        }
        int query = url.indexOf('?');
        String path = query >= 0 ? url.substring(0, query) : url;
        // Example: "a/b/c.jpg?w=1" gives "c.jpg". With no slash the whole path is kept, and a path
        // ending in "/" gives "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Sets the picture (a File, a Uri, or a path or URL string) as the home, lock or both
     * wallpapers, cut to the crop when one is given. Runs on a worker thread.
     */
    public static Boolean setWallpaper(Context context, Object model, WallpaperTarget target, CropRect crop) throws IOException {
        String source;
        if (model instanceof File) {
            source = ((File) model).getAbsolutePath();
        } else if (model != null) {
            source = model.toString();
        } else {
            // A null model can't be set, so the result is false rather than an exception.
            return false;
        }
        Bitmap bitmap = BitmapLoader.load(context, source, 0, 0);
        if (bitmap == null) {
            return false;
        }
        if (crop != null) {
            // The crop's fractions become pixel bounds of this bitmap, and createBitmap takes just
            // that part before it is set.
            Rect rect = crop.toRect(bitmap.getWidth(), bitmap.getHeight());
            bitmap = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
        }
        int which;
        if (target == WallpaperTarget.HOME_SCREEN) {
            which = WallpaperManager.FLAG_SYSTEM;
        } else if (target == WallpaperTarget.LOCK_SCREEN) {
            which = WallpaperManager.FLAG_LOCK;
        } else {
            // Any other target, CROP included, sets both screens.
            which = WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK;
        }
        // setBitmap returns the new wallpaper's id, or 0 when it failed. A null visibleCropHint
        // uses the whole bitmap after any cut, and true allows backup.
        return WallpaperManager.getInstance(context).setBitmap(bitmap, null, true, which) != 0;
    }
}
