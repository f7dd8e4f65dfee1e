/*
 * A one-method callback that receives a single result of type T.
 */
package viet.dev.apps.sexygirlhd;

public interface FileCallback<T> {
    void onResult(T result);
}
