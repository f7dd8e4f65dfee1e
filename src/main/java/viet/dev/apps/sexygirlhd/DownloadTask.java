/*
 * Downloads one URL on the calling worker thread into a ".part" file, then renames that file to
 * the target. Progress percentages are posted to the main thread through a shared Handler. The
 * callback and the cancel flag are volatile fields because other threads change them while run()
 * executes. Every path that ends without success deletes the part file in the finally block.
 */
package viet.dev.apps.sexygirlhd;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One file download: streams the URL into a ".part" file next to the target, reports progress on
 * the main thread, and renames the part file to the target when complete. cancel() stops it at the
 * next chunk; a stopped or failed download leaves no file behind.
 */
public class DownloadTask {
    /**
     * One Handler on the main looper is shared by all tasks, so onProgress always runs on the main
     * thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public final String url;
    public final File target;
    public final String tag;
    /**
     * DownloadHelper replaces this field from another thread while progress posts are pending, and
     * each post reads it when it runs.
     */
    public volatile ProgressCallback callback;
    /**
     * Written by cancel() from any thread and read by the worker loop and by the queued posts.
     */
    private volatile boolean cancelled;

    public DownloadTask(String url, File target, String tag, ProgressCallback callback) {
        this.url = url;
        this.target = target;
        this.tag = tag;
        this.callback = callback;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Runs on a worker thread. Returns the finished file, or null when cancelled or failed.
     */
    public File run() {
        // The part file sits in the target's own folder, so the final renameTo is a move within
        // one directory.
        File part = new File(target.getParentFile(), target.getName() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting may take 15 s and each read may wait 30 s before an exception ends the
            // download.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            // Any code other than 200 returns null before the part file is created.
            if (code != HttpURLConnection.HTTP_OK) {
                Logger.d(tag, "HTTP " + code + " for " + url);
                return null;
            }
            // The length is -1 when the server does not send one. Then total > 0 is false, so no
            // progress is reported and no length check is made.
            long total = connection.getContentLengthLong();
            long done = 0;
            int lastPercent = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[16 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // The check comes after a read, so the chunk just read is thrown away. The
                    // return closes both streams, and the finally block deletes the part file.
                    if (cancelled) {
                        return null;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    if (total > 0) {
                        // Example: 8192 bytes done of 16384 gives 50. A post is made only when the
                        // whole percent changes, so a download produces at most 101 progress
                        // posts.
                        int percent = (int) (done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            MAIN.post(() -> {
                                ProgressCallback cb = callback;
                                // The field is read when the post runs, so a callback swapped in
                                // meanwhile gets the progress. A cancel made after the post was
                                // queued drops it.
                                if (cb != null && !cancelled) {
                                    cb.onProgress(percent);
                                }
                            });
                        }
                    }
                }
            }
            // Fails when a known length was not reached in full, or when the rename does not
            // succeed. In both cases the finally block removes the part file.
            if (cancelled || (total > 0 && done != total) || !part.renameTo(target)) {
                return null;
            }
            return target;
        } catch (Throwable e) {
            Logger.d(tag, "Download failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // After a successful rename the part file no longer exists, so only leftovers from
            // failed or cancelled runs are deleted.
            if (part.exists()) {
                part.delete();
            }
        }
    }
}
