/*
 * Gives the main screen's fragments a shared base: onAttach captures the hosting MainActivity and
 * onDetach clears it, so every forwarding helper (loading, messages, dialogs, toasts) checks
 * activity for null and does nothing while the fragment is detached. onCreateView inflates the
 * subclass's getLayoutId. onResume reports a top-level screen's name and id to the activity.
 * setOnClick wraps listeners in a debounce whose timestamp is shared by the whole fragment.
 */
package viet.dev.apps.sexygirlhd;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import viet.dev.apps.sexygirlhd.activities.MainActivity;

/**
 * Base of the main screen's fragments: inflates getLayoutId() and forwards loading, messages
 * and toasts to the hosting MainActivity.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * The debounce window used by setOnClick, measured on the elapsedRealtime clock.
     */
    private static final long CLICK_INTERVAL_MS = 500L;

    /**
     * Set only when the host is a MainActivity; with any other host it stays null and every
     * forwarding helper below silently does nothing.
     */
    public MainActivity activity;
    /**
     * Shared by every listener installed through setOnClick, so a click on one view also blocks a
     * click on another view of this fragment within 500 ms; it starts at 0, so the first click
     * passes once the device has been up longer than 500 ms.
     */
    private long lastClickTime;

    public abstract int getLayoutId();

    /**
     * getClass gives the runtime subclass, so each screen reports its own class name unless it
     * overrides this.
     */
    public String getScreenName() {
        return getClass().getSimpleName();
    }

    /** True for a screen shown in the activity's main frame, false for a child page. */
    public boolean isTopLevel() {
        return false;
    }

    /**
     * The id MainActivity keeps for a top-level screen: 0 home, 1 photo list, 9 photo viewer,
     * 18 detail.
     */
    public int getScreenId() {
        return 0;
    }

    public int getDefaultTab() {
        return 0;
    }

    /** True for a screen that keeps its state through saveState. */
    public boolean isStateful() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            activity = (MainActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Child pages return false from isTopLevel and report nothing, so the activity keeps the
        // name of the top-level screen that hosts them.
        if (activity != null && isTopLevel()) {
            activity.setScreenName(getScreenName(), getScreenId());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here as well would add it twice.
        return inflater.inflate(getLayoutId(), container, false);
    }

    /**
     * Guard for late callbacks: true when the fragment is no longer added, has no MainActivity, or
     * the activity is finishing.
     */
    public boolean isNotReady() {
        return !isAdded() || activity == null || activity.isActivityFinishing();
    }

    /** Sets a click listener that ignores a second click within 500 ms. */
    public void setOnClick(View view, View.OnClickListener listener) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(v -> {
            // elapsedRealtime is monotonic, so a wall-clock change cannot block or release clicks.
            // Example: an accepted click at 1000 ms, another at 1300 ms (300 < 500, ignored),
            // another at 1600 ms (600 since the last accepted click, so it runs); rejected clicks
            // never move lastClickTime.
            long now = SystemClock.elapsedRealtime();
            if (now - lastClickTime < CLICK_INTERVAL_MS) {
                return;
            }
            lastClickTime = now;
            listener.onClick(v);
        });
    }

    public void showLoading(String message, boolean cancelable) {
        if (activity != null) {
            activity.showLoading(message, cancelable);
        }
    }

    public void hideLoading() {
        if (activity != null) {
            activity.hideLoading();
        }
    }

    public void showMessage(int resId) {
        if (activity != null) {
            // The first argument is the duration flag: 0 here, the same short value the other
            // overload sends when isLong is false.
            activity.showMessage(0, getString(resId));
        }
    }

    /** Shows a message; a long one (errors) stays longer. */
    public void showMessage(String message, boolean isLong) {
        if (activity != null) {
            activity.showMessage(isLong ? 1 : 0, message);
        }
    }

    /** Shows a message dialog; onOk runs when the dialog closes. */
    public void showMessageDialog(String message, OnDoneCallback onOk) {
        if (activity != null) {
            // onOk may be null; the wrapper then closes the dialog without running anything.
            activity.showMessageDialog(message, true, dialog -> {
                if (onOk != null) {
                    onOk.onDone();
                }
            });
        }
    }

    public void showToast(int resId) {
        if (activity != null) {
            activity.showSuccessToast(resId);
        }
    }
}
