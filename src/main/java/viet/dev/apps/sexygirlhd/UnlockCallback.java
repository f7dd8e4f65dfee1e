/*
 * Two outcomes, onUnlocked and onCancel, neither passing any data.
 */
package viet.dev.apps.sexygirlhd;

public interface UnlockCallback {
    void onUnlocked();

    void onCancel();
}
