/*
 * A completion hook with no result and no error.
 */
package viet.dev.apps.sexygirlhd;

public interface OnDoneCallback {
    void onDone();
}
