/*
 * One shared cached thread pool serves every TaskRunner, while each runner posts results through
 * its own main-thread Handler. execute is the core: the background part runs on a pool thread, and
 * its result, or null after a throw, is posted to the main looper. executeWith and executeTask
 * only wrap their task types into an AsyncCallback, and run skips the main-thread step.
 */
package viet.dev.apps.sexygirlhd;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on background threads and hands each result to the main thread. A task whose
 * background part throws gets a null result.
 */
public class TaskRunner {
    /**
     * A cached pool reuses idle threads and makes new ones when all are busy, with no cap. Daemon
     * threads don't keep the JVM alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "TaskRunner");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler handler = new Handler(Looper.getMainLooper());

    public <T> void execute(AsyncCallback<T> task) {
        EXECUTOR.execute(() -> {
            T result = null;
            try {
                result = task.doInBackground();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // The posted lambda may only capture an effectively final copy.
            final T r = result;
            handler.post(() -> task.onPostExecute(r));
        });
    }

    public <P, R> void executeWith(P param, AsyncDataTask<P, R> task) {
        execute(new AsyncCallback<R>() {
            @Override
            public R doInBackground() {
                return task.doInBackground(param);
            }

            @Override
            public void onPostExecute(R result) {
                task.onPostExecute(result);
            }
        });
    }

    @SafeVarargs
    public final <P, R> void executeTask(FileDownloadTask<P, R> task, P... params) {
        execute(new AsyncCallback<R>() {
            @Override
            public R doInBackground() {
                return task.doInBackground(params);
            }

            @Override
            public void onPostExecute(R result) {
                task.onPostExecute(result);
            }
        });
    }

    /**
     * Runs a plain job in the background, with nothing handed back.
     */
    public void run(Runnable job) {
        // There is no Handler step, so nothing returns to the main thread, and a thrown exception
        // is not caught here.
        EXECUTOR.execute(job);
    }
}
