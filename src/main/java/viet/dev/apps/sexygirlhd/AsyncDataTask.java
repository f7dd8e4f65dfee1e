/*
 * The same contract as AsyncCallback, with the parameter handed to doInBackground.
 */
package viet.dev.apps.sexygirlhd;

/**
 * A background job with one parameter, for TaskRunner.executeWith.
 */
public abstract class AsyncDataTask<P, R> {
    public abstract R doInBackground(P param);

    public abstract void onPostExecute(R result);
}
