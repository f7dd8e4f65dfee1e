/*
 * The listener side of a download: percent updates while it runs, then a result. A failure carries
 * only the cancelled flag and no cause.
 */
package viet.dev.apps.sexygirlhd;

import java.io.File;

/**
 * Reports a file download on the main thread: progress in percent, then the finished file or the
 * failure.
 */
public interface ProgressCallback {
    void onProgress(int percent);

    void onComplete(File file);

    /**
     * cancelled is true when the download stopped through DownloadTask.cancel.
     */
    void onFailed(boolean cancelled);
}
