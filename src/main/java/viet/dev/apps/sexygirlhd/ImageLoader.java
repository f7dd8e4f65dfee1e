/*
 * Decodes a picture through BitmapLoader on a shared pool of two threads and hands the result back
 * to the main thread. load sets the view's tag before anything else, and each later load on the
 * same view replaces it. When a result arrives, it is applied only if the tag still equals its own
 * source, so only the latest request can set the image.
 */
package viet.dev.apps.sexygirlhd;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a picture (file path or URL) into an ImageView off the main thread; the error picture
 * shows when it cannot be read.
 */
public final class ImageLoader {
    /**
     * Daemon threads, so pending decodes do not keep the process alive. At most two decodes run at
     * once and the rest wait in the queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "ImageLoader");
        thread.setDaemon(true);
        return thread;
    });

    private ImageLoader() {
    }

    /** Target size of the decoded picture; 0,0 means full size. */
    public static class Options {
        public final int width;
        public final int height;

        public Options(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static void load(ImageView view, String src, int errorRes, Options options) {
        view.setTag(src);
        // An empty or null source shows the error picture at once, with no background work.
        if (TextUtils.isEmpty(src)) {
            view.setImageResource(errorRes);
            return;
        }
        final int w = options == null ? 0 : options.width;
        final int h = options == null ? 0 : options.height;
        EXECUTOR.execute(() -> {
            Bitmap bitmap = null;
            try {
                // Any Throwable, OutOfMemoryError included, leaves bitmap null, so the error
                // picture shows.
                bitmap = BitmapLoader.load(view.getContext(), src, w, h);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            final Bitmap result = bitmap;
            new Handler(Looper.getMainLooper()).post(() -> {
                // A view recycled for another picture keeps the newer one.
                if (!src.equals(view.getTag())) {
                    return;
                }
                if (result != null) {
                    view.setImageBitmap(result);
                } else {
                    view.setImageResource(errorRes);
                }
            });
        });
    }
}
