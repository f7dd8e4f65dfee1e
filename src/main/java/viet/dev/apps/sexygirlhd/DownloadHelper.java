/*
 * Starts a download on a TaskRunner and keeps its DownloadTask in a map that the caller owns,
 * keyed by download id. The entry lives from the start until the background job ends, which lets
 * callers find the task to cancel it or to attach a new callback. Results reach the callback from
 * onPostExecute: the file on success, or onFailed with the cancel flag.
 */
package viet.dev.apps.sexygirlhd;

import java.io.File;
import java.util.LinkedHashMap;

/**
 * Starts file downloads on the task runner and keeps each running one in the given map under its
 * download id, so that it can be cancelled; the entry is removed when the download ends.
 */
public final class DownloadHelper {
    private DownloadHelper() {
    }

    /**
     * A file already finished under fileName is reported at once. A download already running
     * under downloadId is not started again: it reports to the new callback from now on. dir must
     * exist already.
     */
    public static void download(TaskRunner taskRunner, LinkedHashMap<String, DownloadTask> tasks, String url, File dir, String fileName,
            String downloadId, String tag, ProgressCallback callback) {
        DownloadTask running = tasks.get(downloadId);
        // The running check comes before the file check. A repeat request therefore never starts a
        // second download, and the earlier callback receives nothing further, progress included.
        if (running != null) {
            running.callback = callback;
            return;
        }
        File target = new File(dir, fileName);
        // An empty file counts as not downloaded and is fetched again. The new download replaces
        // it through the rename in DownloadTask.run.
        if (target.isFile() && target.length() > 0) {
            callback.onComplete(target);
            return;
        }
        DownloadTask task = new DownloadTask(url, target, tag, callback);
        // The task is put in the map before it is queued, so a repeat call made before the
        // background work begins already finds it.
        tasks.put(downloadId, task);
        Logger.d(tag, "Download " + url + " -> " + target);
        taskRunner.execute(new AsyncCallback<File>() {
            @Override
            public File doInBackground() {
                return task.run();
            }

            @Override
            public void onPostExecute(File result) {
                // The two-argument remove drops the entry only while it still maps to this task,
                // so a different task stored under the same id is left in place.
                tasks.remove(downloadId, task);
                ProgressCallback cb = task.callback;
                if (cb == null) {
                    return;
                }
                if (result != null) {
                    cb.onComplete(result);
                } else {
                    // The flag tells the callback whether the null result came from cancel() or
                    // from a network or file error.
                    cb.onFailed(task.isCancelled());
                }
            }
        });
    }
}
