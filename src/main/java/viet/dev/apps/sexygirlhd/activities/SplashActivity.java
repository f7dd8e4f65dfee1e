/*
 * Runs the launch screen. It initializes SDKs and settings, obtains remote configuration from a
 * network fetch or from a locally keyed or stored JSON copy, writes derived values into
 * preferences, refreshes per-page download quotas, and then opens MainActivity. Control runs
 * startConfigFlow → fetchRemoteConfig → onFetchComplete → applyRemoteConfig. A 15-second
 * timeoutRunnable races the fetch and falls back to loadConfigJson, and both paths hand config to
 * processConfigEntry through a ConfigLoader.Callback. The shared configDone flag lets only the
 * first of the fetch result and the timeout apply config, after which loadDataThenProceed →
 * proceedWithConfig → goToMain finishes startup. When there is no network, a retry dialog restarts
 * the fetch through startConfigFetch, and a RequestGate can hold navigation for up to ten 200 ms
 * polls.
 */
package viet.dev.apps.sexygirlhd.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import viet.dev.apps.sexygirlhd.R;
import viet.dev.apps.sexygirlhd.RequestGate;
import viet.dev.apps.sexygirlhd.IntPrefEntry;
import viet.dev.apps.sexygirlhd.UrlOpener;
import viet.dev.apps.sexygirlhd.app.MyApplication;
import viet.dev.apps.sexygirlhd.AppSettings;
import viet.dev.apps.sexygirlhd.StringPrefEntry;
import viet.dev.apps.sexygirlhd.ConfigItem;
import viet.dev.apps.sexygirlhd.RemoteConfig;
import viet.dev.apps.sexygirlhd.BaseActivity;
import viet.dev.apps.sexygirlhd.ConfigKey;
import viet.dev.apps.sexygirlhd.AlbumPage;
import viet.dev.apps.sexygirlhd.Analytics;
import viet.dev.apps.sexygirlhd.InstallerInfo;
import viet.dev.apps.sexygirlhd.LayoutDialog;
import viet.dev.apps.sexygirlhd.AlbumCache;
import viet.dev.apps.sexygirlhd.AdManager;
import viet.dev.apps.sexygirlhd.ItemFilter;
import viet.dev.apps.sexygirlhd.ComponentInit;
import viet.dev.apps.sexygirlhd.ConfigResult;
import viet.dev.apps.sexygirlhd.ConfigLoader;
import viet.dev.apps.sexygirlhd.AppLifecycle;
import viet.dev.apps.sexygirlhd.AsyncDataTask;
import viet.dev.apps.sexygirlhd.ConfigSnapshot;
import viet.dev.apps.sexygirlhd.secrets.SecretUtils;
import viet.dev.apps.sexygirlhd.ReviewDialog;
import viet.dev.apps.sexygirlhd.AnalyticsEvent;
import viet.dev.apps.sexygirlhd.DataReset;
import viet.dev.apps.sexygirlhd.BoolPrefEntry;
import viet.dev.apps.sexygirlhd.CrashInit;
import viet.dev.apps.sexygirlhd.FloatPrefEntry;

public class SplashActivity extends BaseActivity {
    /**
     * Stays null until getDataLoader creates it, so read it through that method rather than
     * directly.
     */
    public AlbumCache dataLoader;
    public final ConfigLoader configLoader = new ConfigLoader();
    /**
     * Carries the delayed start, the config timeout, the delayed network dialog and the retry
     * polls; all of them are cleared in onDestroy.
     */
    public Handler handler = new Handler();
    public Dialog networkDialog;
    /**
     * Milliseconds to wait before startConfigFlow runs, and before the network dialog appears when
     * startConfigFetch finds no connection.
     */
    public final int delayMs = 500;
    /**
     * Fires getRetryDelay() ms after a fetch starts. If no config has been applied yet, it claims
     * configDone first, so a late onFetchComplete skips applying config. It then loads the local
     * keyed JSON with retry and database use both off.
     */
    public Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (isActivityFinishing())
                    return;
                if (!configDone) {
                    configDone = true;
                    loadConfigJson(SecretUtils.getShared().getCombinedKey(getActivityContext(), false),
                            false, false);
                    Analytics.logParams(new AnalyticsEvent("Actions", "FetchRemoteConfigLocal"));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Set by whichever of the timeout, applyRemoteConfig or a late fetch result runs first. Only
     * startConfigFetch resets it, before a new attempt.
     */
    public boolean configDone = false;
    public RequestGate requestGate = null;
    /**
     * Holds configure's result; when true, proceedWithConfig waits for the gate before navigating.
     */
    public boolean useRandomGate = false;
    /**
     * Counts posted polls; onRetryTick stops waiting at 10, which is roughly 10 × 200 ms = 2 s.
     * Nothing in this class resets it.
     */
    public int retryCount = 0;
    public Runnable retryRunnable = this::onRetryTick;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isActivityFinishing())
            return;
        // A true result from the inherited redirect check ends onCreate before any layout or SDK
        // setup.
        if (handleStartRedirect(0, true)) {
            return;
        }

        setContentView(R.layout.activity_splash);

        // Restricted installs log the version and close before any SDK init or config fetch.
        if (AppSettings.getInstance().isRestricted()) {
            Analytics.logMessage("RO_" + MyApplication.getVersionName() + "_" + MyApplication.getVersionCode());
            finish();
            return;
        }
        initSdks();
    }

    @Override
    public void onDestroy() {
        // removeCallbacksAndMessages(null) also clears method-reference posts such as
        // this::startConfigFlow. Each of those creates a new Runnable that removeCallbacks could
        // not target.
        super.onDestroy();
        try {
            if (handler != null) {
                handler.removeCallbacks(timeoutRunnable);
                handler.removeCallbacks(retryRunnable);
                handler.removeCallbacksAndMessages(null);
            }
            if (networkDialog != null && networkDialog.isShowing()) {
                networkDialog.dismiss();
                networkDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isUiBlocked() {
        return false;
    }

    /**
     * A Throwable from any init step is printed and startup still goes on to the delayed config
     * flow. Only a failure while printing that trace returns early.
     */
    public final void initSdks() {
        try {
            DataReset.reset();
            CrashInit.init();
            AppLifecycle.init();
            ComponentInit.init();
            AppSettings.getInstance().init(getActivityContext());
            AdManager.getInstance().init(MyApplication.getAppContext());
        } catch (Throwable e) {
            try {
                e.printStackTrace();
            } catch (Exception exception) {
                exception.printStackTrace();
                return;
            }
        }
        // Posting instead of calling directly lets onCreate return before config work starts.
        try {
            // Fetch config and start app
            handler.postDelayed(this::startConfigFlow, delayMs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On test devices, is_test_config loads the JSON for the test key and is_use_local_config
     * loads with a null key. Both pass allowRetry and useDb as true, so a null result still falls
     * back to a real fetch. Any exception skips config and goes straight to loadDataThenProceed.
     */
    public final void startConfigFlow() {
        try {
            if (SecretUtils.getShared().isTestDevice(getActivityContext())) {
                if (getPrefBoolean("is_test_config")) {
                    loadConfigJson(SecretUtils.getShared().getCombinedKey(getActivityContext(), true), true, true);
                    return;
                }
                if (getPrefBoolean("is_use_local_config")) {
                    loadConfigJson(null, true, true);
                    return;
                }
            }
            // prepare() is called only on this first path; startConfigFetch retries reuse the
            // loader as it was prepared here.
            configLoader.prepare();
            if (!MyApplication.isNetworkAvailable()) {
                showRequestNetworkDialog();
                return;
            }
            // The timeout is armed before fetching, so a fetch that never completes still ends in
            // the local fallback after 15 s.
            handler.postDelayed(timeoutRunnable, getRetryDelay());
            fetchRemoteConfig();
        } catch (Exception e) {
            e.printStackTrace();
            loadDataThenProceed();
        }
    }

    /**
     * Retry entry used by the network dialog and by the return from Wi-Fi settings. Clearing
     * configDone lets a fresh fetch or timeout apply config again. When still offline, the dialog
     * is shown again after delayMs.
     */
    public final void startConfigFetch() {
        configDone = false;
        if (MyApplication.isNetworkAvailable()) {
            if (SecretUtils.getShared().isTestDevice(getActivityContext())) {
                if (getPrefBoolean("is_test_config")) {
                    loadConfigJson(SecretUtils.getShared().getCombinedKey(getActivityContext(), true),
                            true, true);
                    return;
                }
                if (getPrefBoolean("is_use_local_config")) {
                    loadConfigJson(null, true, true);
                    return;
                }
            }
            handler.postDelayed(timeoutRunnable, getRetryDelay());
            fetchRemoteConfig();
        } else {
            handler.postDelayed(this::showRequestNetworkDialog, delayMs);
        }
    }

    public final void fetchRemoteConfig() {
        try {
            if (isActivityFinishing())
                return;
            // The listener runs later on the task's completion, so the timeout armed by the caller
            // may already have claimed configDone by then.
            configLoader.getFetcher().fetch().addOnCompleteListener(this::onFetchComplete);
        } catch (Exception e) {
            e.printStackTrace();
            // If starting the fetch throws, the default config is applied at once as if fetched,
            // instead of waiting for the timeout.
            applyRemoteConfig(true);
        }
    }

    /**
     * Success is only logged; a failed task still reaches applyRemoteConfig(true). Once the
     * timeout has set configDone, the result is ignored.
     */
    private void onFetchComplete(Task<JSONObject> task) {
        try {
            if (isActivityFinishing())
                return;
            if (task.isSuccessful()) {
                Analytics.logParams(new AnalyticsEvent("Actions", "FetchRemoteConfigService"));
            }
            if (!configDone) {
                applyRemoteConfig(true);
                Analytics.logEvent("GetConfigFromFb", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!configDone)
                applyRemoteConfig(true);
        }
    }

    /**
     * Claiming configDone and cancelling the timeout before processing keeps the timeout from
     * starting a second load. A true result from process ends this path; false or an exception
     * continues to loadDataThenProceed. The onFallback callback loads the local keyed JSON with
     * retry off and database use on.
     */
    public final void applyRemoteConfig(boolean isFetched) {
        try {
            configDone = true;
            handler.removeCallbacks(timeoutRunnable);
            if (configLoader.process(configLoader.getDefaultConfig(), true, isFetched, new ConfigLoader.Callback() {
                @Override
                public boolean onConfigReady(RemoteConfig remoteConfig, String configId, String source) {
                    return processConfigEntry(remoteConfig, configId, source);
                }

                @Override
                public void onNetworkRequired() {
                    showRequestNetworkDialog();
                }

                @Override
                public void onFallback(boolean stop) {
                    loadConfigJson(SecretUtils.getShared().getCombinedKey(getActivityContext(), false), false, true);
                }
            }))
                return;
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadDataThenProceed();
    }

    /**
     * configLoader.loadJson runs in the task's background step, and its result is handled in
     * onPostExecute. A null result while offline always shows the network dialog. Online,
     * allowRetry true re-arms the timeout and fetches remotely, while false applies the default
     * config without the fetched flag.
     */
    public final void loadConfigJson(String key, boolean allowRetry, boolean useDb) {
        try {
            getTaskRunner().executeWith(key, new AsyncDataTask<String, JSONObject>() {
                @Override
                public JSONObject doInBackground(String arg) {
                    try {
                        return configLoader.loadJson(arg, useDb);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                public void onPostExecute(JSONObject result) {
                    try {
                        if (isActivityFinishing())
                            return;
                        if (result == null) {
                            if (!MyApplication.isNetworkAvailable()) {
                                showRequestNetworkDialog();
                                return;
                            }
                            if (allowRetry) {
                                handler.postDelayed(timeoutRunnable, getRetryDelay());
                                fetchRemoteConfig();
                            } else
                                applyRemoteConfig(false);
                            return;
                        }
                        Analytics.logEvent("GetConfigFromDb", true);
                        // The local snapshot is processed with both flags false. Its onFallback is
                        // empty, so no further fallback load starts from here.
                        if (configLoader.process(new ConfigSnapshot(result), false, false, new ConfigLoader.Callback() {
                            @Override
                            public boolean onConfigReady(RemoteConfig remoteConfig, String configId, String source) {
                                return processConfigEntry(remoteConfig, configId, source);
                            }

                            @Override
                            public void onNetworkRequired() {
                                showRequestNetworkDialog();
                            }

                            @Override
                            public void onFallback(boolean stop) {
                            }
                        }))
                            return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    loadDataThenProceed();
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixed 15000 ms, the gap between starting a remote fetch and falling back to local JSON.
     */
    public final long getRetryDelay() {
        return 15000;
    }

    /**
     * Returns true only when a new-package value opens the review dialog or checkConfigAction
     * reports true; callers then stop. Otherwise every derived value goes into one list, written
     * by a single savePrefList call. An exception is printed and gives false, so startup
     * continues.
     */
    public final boolean processConfigEntry(RemoteConfig remoteConfig, String configId, String source) {
        try {
            Analytics.logEventParam("Config" + configId, false, true, new AnalyticsEvent("OtherActions", source));
            configLoader.storeConfig(getActivityContext(), remoteConfig);

            // Check for new package redirect
            String newPkg = remoteConfig.getString(ConfigKey.ERC_NEW_PACKAGE);
            // A non-empty value stops processing here, after storeConfig but before any preference
            // below is written.
            if (!TextUtils.isEmpty(newPkg)) {
                showReviewDialog(newPkg);
                return true;
            }

            // Apply config to prefs
            ArrayList<ConfigItem> items = new ArrayList<>();
            ConfigResult res = AppSettings.getInstance()
                    .applyConfig(remoteConfig, items);
            List<ConfigItem> prefItems = res.items;
            prefItems = ItemFilter.getInstance()
                    .filter(remoteConfig, prefItems);

            // Request gate
            useRandomGate = getRequestGate().configure(res.gateMode, res.gateValue, res.gateInterval, res.gateLimit);

            // Hidden pages
            boolean isHidden = remoteConfig.getBoolean(ConfigKey.ERC_IS_HIDDEN_BOOL);
            // hiddenDisabled overrides the remote flag; the effective value is both saved and
            // pushed to MyApplication.
            if (res.hiddenDisabled)
                isHidden = false;
            prefItems.add(new BoolPrefEntry(ConfigKey.ERC_IS_HIDDEN_BOOL, isHidden));
            MyApplication.setHiddenMode(isHidden);

            String country = remoteConfig.getString(ConfigKey.ERC_COUNTRY_SHOW_HIDDEN);
            prefItems.add(new StringPrefEntry(ConfigKey.ERC_COUNTRY_SHOW_HIDDEN, country));

            String clickJs = remoteConfig.getString(ConfigKey.ERC_AD_CLICK_MANAGER_JS);
            // Only values that isValidValue accepts are saved, so a rejected one leaves the stored
            // script as it was.
            if (isValidValue(clickJs)) {
                prefItems.add(new StringPrefEntry(ConfigKey.ERC_AD_CLICK_MANAGER_JS, clickJs));
            }

            // Calculate max hidden type
            int maxHiddenType = -1;
            boolean showAllHidden = res.hiddenDisabled;
            if (showAllHidden || !isHidden || isLocaleMatch(country)) {
                showAllHidden = true;
            }
            if (!showAllHidden) {
                maxHiddenType = 1;
                int dlDaily = getPrefInt("pref_count_update_dl_daily");
                boolean allDay = true;
                String hiddenInfoJson = remoteConfig.getString(ConfigKey.ERC_TYPE_HIDDEN_INFO_JS_ARR);
                try {
                    if (!TextUtils.isEmpty(hiddenInfoJson)) {
                        JSONArray arr = new JSONArray(hiddenInfoJson);
                        if (arr.length() > 0) {
                            for (int j = 0; j < arr.length(); j++) {
                                JSONObject typeInfo = arr.getJSONObject(j);
                                if (dlDaily > typeInfo.getInt("num_day"))
                                    maxHiddenType = Math.max(maxHiddenType, typeInfo.getInt("type"));
                                else
                                    allDay = false;
                            }
                            if (allDay)
                                maxHiddenType = -1;
                        }
                    } else if (dlDaily > remoteConfig.getInt(ConfigKey.ERC_NUM_DAY_SHOW_HIDDEN_INT))
                        maxHiddenType = -1;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (dlDaily > remoteConfig.getInt(ConfigKey.ERC_NUM_DAY_SHOW_HIDDEN_INT))
                        maxHiddenType = -1;
                }
            }
            prefItems.add(new IntPrefEntry("max_type_hidden", maxHiddenType));
            MyApplication.setMaxTypeHidden(maxHiddenType);

            // Download quotas
            int numCanDlMore = remoteConfig.getInt(ConfigKey.ERC_NUM_CAN_DL_MORE_INT);
            int numCanDlMoreDb = getConfigIntOrDefault(ConfigKey.ERC_NUM_CAN_DL_MORE_INT, 0);
            if (numCanDlMore > numCanDlMoreDb) {
                int numCanDlMoreCurrent = getPrefIntOrDefault("pref_num_can_dl_more", 0);
                int diff = numCanDlMore - numCanDlMoreDb;
                prefItems.add(new IntPrefEntry("pref_num_can_dl_more", numCanDlMoreCurrent + diff));
            }
            prefItems.add(new IntPrefEntry(ConfigKey.ERC_NUM_CAN_DL_MORE_INT, numCanDlMore));

            prefItems.add(new IntPrefEntry(ConfigKey.ERC_NUM_CAN_DL_DAILY_INT, remoteConfig.getInt(ConfigKey.ERC_NUM_CAN_DL_DAILY_INT)));
            prefItems.add(new IntPrefEntry(ConfigKey.ERC_MAX_TOTAL_DL_DAILY_INT, remoteConfig.getInt(ConfigKey.ERC_MAX_TOTAL_DL_DAILY_INT)));
            // Stored as a float; shouldUpdateDownloadQuota reads it as hours.
            prefItems.add(new FloatPrefEntry(ConfigKey.ERC_INTERVAL_TIME_DL_DAILY_INT, remoteConfig.getNumber(ConfigKey.ERC_INTERVAL_TIME_DL_DAILY_INT)));

            // Review request flag
            if (!isReviewDisabled() && !getPrefBoolean("pref_has_rated"))
                prefItems.add(new BoolPrefEntry("pref_is_show_request_review", true));

            // addConfigItems may return a different list, so the result replaces prefItems before
            // later additions.
            prefItems = configLoader.addConfigItems(remoteConfig, prefItems);

            prefItems.add(new StringPrefEntry(ConfigKey.ERC_ENC_DATA_VIDEO_RCM_JS_ARR, remoteConfig.getString(ConfigKey.ERC_ENC_DATA_VIDEO_RCM_JS_ARR)));

            // Rewritten only when the value changed; a missing stored value is compared as an
            // empty string.
            String photoRcmOld = getConfigString(ConfigKey.ERC_DATA_RCM_PHOTO_JS_ARR);
            String photoRcmNew = remoteConfig.getString(ConfigKey.ERC_DATA_RCM_PHOTO_JS_ARR);
            if (photoRcmOld == null)
                photoRcmOld = "";
            if (!photoRcmOld.equals(photoRcmNew))
                prefItems.add(new StringPrefEntry(ConfigKey.ERC_DATA_RCM_PHOTO_JS_ARR, photoRcmNew));

            // Either set directly, or switched on automatically once launchCount exceeds the
            // threshold, floored at 1. A threshold of 0 or 1 needs 2 launches, and a threshold of
            // 5 needs 6.
            boolean isRandomRcm = remoteConfig.getBoolean(ConfigKey.ERC_IS_RANDOM_RCM_BOOL) ||
                    (remoteConfig.getBoolean(ConfigKey.ERC_AUTO_ENABLE_RANDOM_RCM_BOOL) &&
                            res.launchCount > Math.max(remoteConfig.getInt(ConfigKey.ERC_TIME_ENABLE_RANDOM_RCM_INT), 1));
            prefItems.add(new BoolPrefEntry(ConfigKey.ERC_IS_RANDOM_RCM_BOOL, isRandomRcm));

            // Everything collected above is written here, before checkConfigAction runs.
            savePrefList(prefItems);

            if (configLoader.checkConfigAction(getActivityContext(), remoteConfig))
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Created on first use so configure and the isReady polls share one instance.
     */
    public final RequestGate getRequestGate() {
        if (requestGate == null)
            requestGate = new RequestGate();
        return requestGate;
    }

    /**
     * retryCount is raised before posting, so the next tick sees the new count. If posting fails,
     * navigation happens at once.
     */
    public final void scheduleRetry() {
        try {
            retryCount++;
            handler.postDelayed(retryRunnable, 200L);
        } catch (Throwable e) {
            e.printStackTrace();
            goToMain();
        }
    }

    /**
     * Navigates when the gate reports ready or after the tenth poll, whichever comes first.
     */
    private void onRetryTick() {
        try {
            if (isActivityFinishing())
                return;
            if (getRequestGate().isReady() || retryCount >= 10)
                goToMain();
            else
                scheduleRetry();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * With shouldCheckDataLoaded set, a missing loaded flag shows the network dialog instead of
     * going on. The quota refresh runs before the network check, so it happens even when the
     * dialog follows.
     */
    public final void proceedWithConfig(boolean shouldCheckDataLoaded) {
        try {
            if (shouldCheckDataLoaded && !getPrefBoolean("dataPhotoId0Ver_isLoadedVer_0")) {
                showRequestNetworkDialog();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateDownloadQuota();
        if (!MyApplication.isNetworkAvailable())
            showRequestNetworkDialog();
        else {
            if (useRandomGate && !getRequestGate().isReady())
                scheduleRetry();
            else
                goToMain();
        }
    }

    /**
     * finish() removes the splash from the back stack once MainActivity is started.
     */
    public final void goToMain() {
        try {
            InstallerInfo.getInstance().refresh();
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles each cached page, or one default page with id 0 built from stored config when none
     * are cached. A missing or negative count starts at 0, and dailyQuota is added with a cap at
     * maxTotal when maxTotal > 0. Example: count 8, quota 5, max 10 gives 13, capped to 10. A
     * count already at 10 with max 10 is skipped. The timestamp and counter advance even when no
     * page changed.
     */
    public final void updateDownloadQuota() {
        try {
            if (shouldUpdateDownloadQuota()) {
                ArrayList<AlbumPage> topics = getDataLoader().getPages();
                if (topics == null || topics.isEmpty()) {
                    topics = new ArrayList<>();
                    AlbumPage defaultTopic = new AlbumPage(0, getConfigInt(ConfigKey.ERC_NUM_CAN_DL_DAILY_INT), getConfigInt(ConfigKey.ERC_MAX_TOTAL_DL_DAILY_INT));
                    topics.add(defaultTopic);
                }
                ArrayList<ConfigItem> items = new ArrayList<>();
                for (AlbumPage topic : topics) {
                    int numCanDl = getPrefIntOrDefault("pref_num_can_dl_daily" + topic.getId(), -1);
                    int maxNumTotal = topic.maxTotal;
                    if (maxNumTotal <= 0 || numCanDl < maxNumTotal) {
                        if (numCanDl < 0)
                            numCanDl = 0;
                        if (topic.dailyQuota > 0) {
                            int numDlUp = numCanDl + topic.dailyQuota;
                            if (maxNumTotal <= 0 || numDlUp <= maxNumTotal)
                                items.add(new IntPrefEntry("pref_num_can_dl_daily" + topic.getId(), numDlUp));
                            else
                                items.add(new IntPrefEntry("pref_num_can_dl_daily" + topic.getId(), maxNumTotal));
                        }
                    }
                }
                saveLastUpdateTime();
                int updateCount = getPrefInt("pref_count_update_dl_daily");
                // This counter is the value processConfigEntry compares against the hidden-type
                // day thresholds.
                items.add(new IntPrefEntry("pref_count_update_dl_daily", updateCount + 1));
                savePrefList(items);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts configured hours to ms, for example 2.5 × 3,600,000 = 9,000,000 ms. An interval of
     * zero or less uses the fallback of 1.08E07 ms. A lastUpdate of 0 leaves the elapsed time
     * above any interval, so a refresh happens.
     */
    public final boolean shouldUpdateDownloadQuota() {
        long lastUpdate = getPrefLong("pref_last_time_update_dl_daily");
        float interval = getConfigFloat(ConfigKey.ERC_INTERVAL_TIME_DL_DAILY_INT) * 60.0F * 60.0F * 1000.0F;
        // defaults to three hours
        if (interval <= 0.0F)
            interval = 1.08E07F;
        return System.currentTimeMillis() - lastUpdate > interval;
    }

    public final void saveLastUpdateTime() {
        putPrefLong("pref_last_time_update_dl_daily", System.currentTimeMillis());
    }

    /**
     * With no cached pages, the data check is skipped once is_loaded_data_update_ver_0 is set.
     * Offline with cached pages, it proceeds but still requires the loaded flag. Otherwise it
     * loads pages and proceeds from onDataLoaded. Any Throwable proceeds with the check on.
     */
    public void loadDataThenProceed() {
        try {
            ArrayList<AlbumPage> topics = getDataLoader().getPages();
            if (topics == null || topics.isEmpty()) {
                proceedWithConfig(!getPrefBoolean("is_loaded_data_update_ver_0"));
                return;
            }
            if (!MyApplication.isNetworkAvailable()) {
                proceedWithConfig(true);
                return;
            }
            getDataLoader().load("Splash", this::onDataLoaded);
        } catch (Throwable e) {
            e.printStackTrace();
            proceedWithConfig(true);
        }
    }

    private void onDataLoaded() {
        try {
            if (isActivityFinishing())
                return;
            proceedWithConfig(true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Built once and reused, with onDestroy dismissing it. The retry listener is rebound on every
     * show.
     */
    public final void showRequestNetworkDialog() {
        try {
            if (networkDialog == null) {
                networkDialog = new LayoutDialog(this, R.layout.dialog_request_network, false);
                networkDialog.findViewById(R.id.btnOpenSetting).setOnClickListener(this::onOpenSettingsClick);
            }
            networkDialog.findViewById(R.id.btnRetry).setOnClickListener(this::onRetryClick);
            networkDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onOpenSettingsClick(View v) {
        try {
            networkDialog.dismiss();
            // This request code must match the one onActivityResult checks, so that returning from
            // Wi-Fi settings restarts the fetch.
            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 12368);
            Analytics.logParams(new AnalyticsEvent("Actions", "RequestNetworkOpenSetting"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onRetryClick(View v) {
        try {
            // Dismissing first lets startConfigFetch show the dialog again if the device is still
            // offline.
            networkDialog.dismiss();
            startConfigFetch();
            Analytics.logParams(new AnalyticsEvent("Actions", "RequestNetworkRetry"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the list contains the device country followed by "$". For example, "US$VN$" with
     * country VN contains "VN$". An empty list gives false.
     */
    public final boolean isLocaleMatch(String country) {
        try {
            String locale = getResources().getConfiguration().locale.getCountry();
            return !TextUtils.isEmpty(country) && country.contains(locale + "$");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public final void showReviewDialog(String url) {
        try {
            // onCancel is empty, so cancelling leaves the activity open with nothing more started
            // here. onUpdate opens the URL and closes the splash.
            new ReviewDialog(this, true, new ReviewDialog.Callback() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onUpdate(boolean force) {
                    try {
                        UrlOpener.open(getActivityContext(), url);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the settings screen restarts the fetch; resultCode is not checked.
        if (requestCode == 12368)
            startConfigFetch();
    }

    @Override
    public String getScreenName() {
        return "SplashActivity";
    }

    /**
     * Created once with the flag true and shared by updateDownloadQuota and loadDataThenProceed.
     */
    public AlbumCache getDataLoader() {
        if (dataLoader == null)
            dataLoader = new AlbumCache(true);
        return dataLoader;
    }
}
