/*
 * An abstract background job: doInBackground turns the varargs parameters into a result, and
 * onPostExecute receives that result.
 */
package viet.dev.apps.sexygirlhd;

/**
 * A background job with varargs parameters, for TaskRunner.executeTask.
 */
public abstract class FileDownloadTask<P, R> {
    @SuppressWarnings("unchecked")
    public abstract R doInBackground(P... params);

    public abstract void onPostExecute(R result);
}
