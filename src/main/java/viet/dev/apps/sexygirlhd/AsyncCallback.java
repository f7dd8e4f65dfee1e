/*
 * A two-step job contract: the value doInBackground returns is passed unchanged to onPostExecute,
 * and with Void it is null.
 */
package viet.dev.apps.sexygirlhd;

/**
 * A background job for TaskRunner.execute: doInBackground runs on a worker, onPostExecute on the
 * main thread with its result.
 */
public abstract class AsyncCallback<T> {
    public abstract T doInBackground();

    public abstract void onPostExecute(T result);
}
