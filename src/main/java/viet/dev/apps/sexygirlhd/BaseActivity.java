/*
 * Gives every activity the same helpers: shared PrefStore values, a lazily made TaskRunner, a
 * loading dialog and progress bar, toasts, and fragment swaps into mainFrameContent. Work can be
 * deferred three ways: runOnResume queues actions until the next onResume, runDelayed and
 * runAfterTransition post to a main-looper Handler, and runAction runs at once. The resumed flag,
 * the resume queue and the handler are the shared state. releaseBaseResources empties the queue
 * and the handler and dismisses the dialog, so calling it at teardown keeps deferred work from
 * running later. The pref and config getters read the same PrefStore, so a config value is
 * whatever was stored under its key.
 */
package viet.dev.apps.sexygirlhd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import viet.dev.apps.sexygirlhd.app.MyApplication;
import viet.dev.apps.sexygirlhd.views.LoadingBall;

/**
 * The base of the app's activities: preferences and stored config values, background tasks,
 * loading and message UI, and the fragment host.
 */
public class BaseActivity extends FragmentActivity {
    /**
     * The screen shown in mainFrameContent: 0 home, 1 photo list, 9 photo viewer, 18 detail.
     */
    public int currentFragmentId;
    public boolean isVwpActive;
    private TaskRunner taskRunner;
    private Dialog loadingDialog;
    private ProgressBar progressBar;
    /**
     * Bound to the main looper, so posted actions run on the UI thread whichever thread posts
     * them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Actions waiting for the next onResume; emptied when they run or by releaseBaseResources.
     */
    private final ArrayList<Runnable> resumeActions = new ArrayList<>();
    private boolean resumed;
    /**
     * elapsedRealtime of the last accepted click; 0 until the first one.
     */
    private long lastClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses choose fullscreen by overriding isFullscreenMode; the base returns false.
        if (isFullscreenMode()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the queue runs, so an action that calls runOnResume has its new action run at
        // once instead of queued.
        resumed = true;
        // A copy is run and the field cleared first, so actions that add to or clear the queue do
        // not disturb this loop.
        ArrayList<Runnable> actions = new ArrayList<>(resumeActions);
        resumeActions.clear();
        for (Runnable action : actions) {
            action.run();
        }
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so actions asked for from here on wait for the next
        // resume.
        resumed = false;
        super.onPause();
    }

    public String getScreenName() {
        return getClass().getSimpleName();
    }

    public String getScreenTag() {
        return getScreenName();
    }

    public boolean isFullscreenMode() {
        return false;
    }

    public boolean isActivityFinishing() {
        return isFinishing() || isDestroyed();
    }

    public Activity getActivityContext() {
        return this;
    }

    public TaskRunner getTaskRunner() {
        // Made on first use and kept for the activity's life.
        if (taskRunner == null) {
            taskRunner = new TaskRunner();
        }
        return taskRunner;
    }

    /**
     * A launcher start into a task that already runs the app does not start it twice: this
     * activity finishes and the running task comes forward. Returns true when it finished.
     */
    public boolean handleStartRedirect(int flags, boolean fromLauncher) {
        Intent intent = getIntent();
        // Every bit of flags must be set in the intent: flags 0x3 with intent flags 0x1 gives 0x1,
        // not 0x3, so the activity stays. isTaskRoot false means another activity lies below this
        // one in its task.
        if (fromLauncher && !isTaskRoot() && intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && Intent.ACTION_MAIN.equals(intent.getAction()) && (intent.getFlags() & flags) == flags) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * True while a blocking loading dialog shows or the activity is going away: navigation waits.
     */
    public boolean isUiBlocked() {
        // A loading dialog blocks whether or not it is cancelable; the progress bar does not
        // block.
        return isActivityFinishing() || (loadingDialog != null && loadingDialog.isShowing());
    }

    /**
     * A click guard: false while the UI is blocked or within 500 ms of the last accepted click.
     */
    public boolean canPerformClick() {
        // elapsedRealtime keeps counting through wall-clock changes, so the gap cannot go
        // negative.
        long now = SystemClock.elapsedRealtime();
        // Last accepted at 1000 ms: a tap at 1400 ms is refused and lastClickTime stays 1000, so a
        // tap at 1500 ms passes.
        if (isUiBlocked() || now - lastClickTime < 500L) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    public void runAction(Runnable action) {
        // Dropped without notice when the activity is finishing or destroyed.
        if (!isActivityFinishing()) {
            action.run();
        }
    }

    public void runOnResume(Runnable action) {
        if (resumed) {
            action.run();
        } else {
            // Run in order on the next onResume; releaseBaseResources discards them if it comes
            // first.
            resumeActions.add(action);
        }
    }

    public void runDelayed(long delayMs, Runnable action) {
        // No finishing check, unlike runAfterTransition; releaseBaseResources removes the action
        // if it has not run yet.
        mainHandler.postDelayed(action, delayMs);
    }

    /**
     * Runs the action once the fragment transactions and events already queued are done.
     */
    public void runAfterTransition(Runnable action) {
        // Posted to the back of the main queue, so it runs after the messages already queued, and
        // the finishing check happens at run time.
        mainHandler.post(() -> {
            if (!isActivityFinishing()) {
                action.run();
            }
        });
    }

    public boolean checkConnection() {
        if (MyApplication.isNetworkAvailable()) {
            return true;
        }
        // Shows the no-network toast itself, so callers only act on the false result.
        showErrorToast(R.string.msg_no_network);
        return false;
    }

    /**
     * No purchase module is bundled, so no user is premium.
     */
    public boolean isPremium() {
        return false;
    }

    /**
     * The installed version is the first one installed on this device.
     */
    public boolean isFirstRun() {
        int first = getPrefInt("version_code_first_install");
        // 0 means nothing is stored yet, so the first call stores the running version. First run
        // on version 12 stores 12 and returns true; after an update to 13 it returns false.
        if (first == 0) {
            first = MyApplication.getVersionCode();
            putPrefInt("version_code_first_install", first);
        }
        return first == MyApplication.getVersionCode();
    }

    public boolean isReviewDisabled() {
        return getConfigBoolean(ConfigKey.ERC_DIS_IN_APP_REVIEW_BOOL);
    }

    public boolean isValidValue(String value) {
        // "", null and " NULL " are invalid; "0" is valid.
        return !TextUtils.isEmpty(value) && !"null".equalsIgnoreCase(value.trim());
    }

    public boolean getPrefBoolean(String key) {
        return PrefStore.getInstance().getBoolean(key);
    }

    public int getPrefInt(String key) {
        return PrefStore.getInstance().getInt(key);
    }

    public int getPrefIntOrDefault(String key, int defValue) {
        return PrefStore.getInstance().getInt(key, defValue);
    }

    public long getPrefLong(String key) {
        return PrefStore.getInstance().getLong(key);
    }

    public long getPrefLongOrDefault(String key, long defValue) {
        return PrefStore.getInstance().getLong(key, defValue);
    }

    public String getPrefString(String key) {
        return PrefStore.getInstance().getString(key);
    }

    public void putPrefBoolean(String key, boolean value) {
        PrefStore.getInstance().putBoolean(key, value);
    }

    public void putPrefInt(String key, int value) {
        PrefStore.getInstance().putInt(key, value);
    }

    public void putPrefLong(String key, long value) {
        PrefStore.getInstance().putLong(key, value);
    }

    public void savePrefs(ConfigItem... items) {
        savePrefList(Arrays.asList(items));
    }

    public void savePrefList(List<? extends ConfigItem> items) {
        PrefStore.getInstance().putAll(items);
    }

    public boolean getConfigBoolean(String key) {
        return PrefStore.getInstance().getBoolean(key);
    }

    public int getConfigInt(String key) {
        return PrefStore.getInstance().getInt(key);
    }

    public int getConfigIntOrDefault(String key, int defValue) {
        return PrefStore.getInstance().getInt(key, defValue);
    }

    public String getConfigString(String key) {
        // Unlike getPrefString, this passes an explicit null default to PrefStore.
        return PrefStore.getInstance().getString(key, null);
    }

    public float getConfigFloat(String key) {
        return PrefStore.getInstance().getFloat(key);
    }

    public void showLoading(String message, boolean cancelable) {
        if (isActivityFinishing()) {
            return;
        }
        // The dialog is built once and reused; each call only changes its text and cancelability.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.setContentView(R.layout.dialog_loading);
        }
        ((TextView) loadingDialog.findViewById(R.id.txtLoading)).setText(message);
        loadingDialog.setCancelable(cancelable);
        // The ball animation starts only when the dialog is newly shown, so repeated calls do not
        // restart it.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
            ((LoadingBall) loadingDialog.findViewById(R.id.loadingBall)).animateBall(1);
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showProgressBar() {
        if (progressBar == null) {
            // Added once to the content frame, centred; later calls only make it visible again.
            progressBar = new ProgressBar(this);
            ((ViewGroup) findViewById(android.R.id.content)).addView(progressBar,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * type 1 is a longer message.
     */
    public void showMessage(int type, String message) {
        // Any type other than 1 gives a short toast.
        Toast.makeText(this, message, type == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public void showErrorToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    }

    public void showSuccessToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showMessageDialog(String message, boolean cancelable, DialogInterface.OnDismissListener onClose) {
        // Skipped on a finishing activity, and onClose then never runs.
        if (isActivityFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(onClose)
                .show();
    }

    public void showFragment(Fragment fragment) {
        // commitAllowingStateLoss does not throw when the state was already saved, but such a
        // change may be lost if the activity is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.mainFrameContent, fragment).commitAllowingStateLoss();
    }

    public void releaseBaseResources() {
        // null removes every pending callback of this handler, from runDelayed and
        // runAfterTransition alike.
        mainHandler.removeCallbacksAndMessages(null);
        resumeActions.clear();
        hideLoading();
        // Dropped so the next showLoading builds a new dialog.
        loadingDialog = null;
    }
}
