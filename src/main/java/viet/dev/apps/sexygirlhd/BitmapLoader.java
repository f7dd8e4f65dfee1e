/*
 * Decodes a picture from the source that open picks by scheme. When a target size is given it
 * decodes twice: first a bounds-only pass that reads the dimensions, then a full decode with the
 * inSampleSize from sampleSize. Each pass opens a fresh stream because a stream cannot be rewound,
 * so a URL is downloaded twice. A null or empty path, or a null stream, returns null; I/O errors
 * propagate to the caller.
 */
package viet.dev.apps.sexygirlhd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a picture from a file path, a file:// or content:// Uri, or an http(s) URL. A width and
 * height of 0,0 decode the full size; otherwise the picture is sampled down to at least that size.
 */
public final class BitmapLoader {
    private BitmapLoader() {
    }

    public static Bitmap load(Context context, String pathOrUrl, int width, int height) throws IOException {
        if (pathOrUrl == null || pathOrUrl.isEmpty()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // If either dimension is 0 or less, the bounds pass is skipped and the picture decodes at
        // full size.
        if (width > 0 && height > 0) {
            options.inJustDecodeBounds = true;
            try (InputStream in = open(context, pathOrUrl)) {
                if (in == null) {
                    return null;
                }
                BitmapFactory.decodeStream(in, null, options);
            }
            // A bounds pass that could not read the picture leaves outWidth and outHeight at -1,
            // which makes sampleSize return 1.
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
            options.inJustDecodeBounds = false;
        }
        try (InputStream in = open(context, pathOrUrl)) {
            return in == null ? null : BitmapFactory.decodeStream(in, null, options);
        }
    }

    static int sampleSize(int srcWidth, int srcHeight, int width, int height) {
        int sample = 1;
        // Doubles while both halved sides still meet the target. Example: 4000×3000 to 1000×1000:
        // sample 1 passes (2000, 1500), so sample becomes 2; then 1000 passes but 750 does not, so
        // the result is 2 and the decode is 2000×1500.
        while (srcWidth / (sample * 2) >= width && srcHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        return sample;
    }

    private static InputStream open(Context context, String pathOrUrl) throws IOException {
        if (pathOrUrl.startsWith("http://") || pathOrUrl.startsWith("https://")) {
            // Remote pictures are opened through UrlOpener with timeouts of 15000 and 30000 ms.
            return UrlOpener.openStream(pathOrUrl, 15000, 30000, "BitmapLoader");
        }
        if (pathOrUrl.startsWith("file://") || pathOrUrl.startsWith("content://")) {
            return context.getContentResolver().openInputStream(Uri.parse(pathOrUrl));
        }
        // Anything else is treated as a plain file path; a missing file throws
        // FileNotFoundException.
        return new FileInputStream(pathOrUrl);
    }
}
