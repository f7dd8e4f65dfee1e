/*
 * Gets the remote config as JSON. Fetcher.fetch downloads it on a worker thread and caches it in
 * fetched, while prepare reads the last stored copy from prefs into stored. getDefaultConfig
 * prefers fetched over stored; process hands a config to the splash Callback; storeConfig saves
 * the applied config as the next start's fallback; addConfigItems turns it into typed pref writes.
 * fetched is volatile because the worker thread writes it and callers read it. stored is not, so
 * prepare and getDefaultConfig should stay on one thread.
 */
package viet.dev.apps.sexygirlhd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;

import viet.dev.apps.sexygirlhd.activities.SplashActivity;
import viet.dev.apps.sexygirlhd.app.MyApplication;

/**
 * Gets the remote config from the app's config service (GET &lt;server&gt;/config), keeps the last
 * applied copy in the prefs, and hands the values to the splash through a Callback.
 */
public class ConfigLoader {
    /**
     * Pref holding the server address; see getServerUrl.
     */
    public static final String PREF_SERVER_URL = "server_url";
    /**
     * Pref holding the last applied config as JSON text, written by storeConfig and read by
     * loadJson with useDb.
     */
    private static final String PREF_CONFIG_JSON = "config_json";
    /**
     * A saved state or a pause older than this (three hours) is stale.
     */
    private static final long STATE_LIFETIME_MS = 3L * 60L * 60L * 1000L;
    /**
     * Used for both the connect and the read timeout in download.
     */
    private static final int TIMEOUT_MS = 5000;

    private final Fetcher fetcher = new Fetcher();
    /**
     * Set only by a successful fetch and never cleared; null until then.
     */
    private volatile JSONObject fetched;
    private JSONObject stored;

    public interface Callback {
        /**
         * Returns true when the callback now owns the flow.
         */
        boolean onConfigReady(RemoteConfig remoteConfig, String configId, String source);

        void onNetworkRequired();

        void onFallback(boolean stop);
    }

    public class Fetcher {
        /**
         * Asks the config service for the values on a worker thread. The task completes when the
         * service answers or the request fails; connect and read each time out after 5 s.
         */
        public Task<JSONObject> fetch() {
            TaskCompletionSource<JSONObject> source = new TaskCompletionSource<>();
            new TaskRunner().run(() -> {
                try {
                    JSONObject json = loadJson(null, false);
                    // Assigned before setResult, so listeners on the task already see the new
                    // values through getDefaultConfig.
                    fetched = json;
                    source.setResult(json);
                } catch (Exception e) {
                    // A failure leaves fetched as it was, so getDefaultConfig keeps serving the
                    // previous values or the stored copy.
                    source.setException(e);
                }
            });
            return source.getTask();
        }
    }

    /**
     * The base URL of the config and data server: pref server_url, else the system property
     * server.url, else the string resource server_url. No trailing slash.
     */
    public static String getServerUrl() {
        // First non-empty source wins: pref, then the system property, then the resource. Only one
        // trailing slash is stripped: a value ending in "//" keeps one.
        String url = PrefStore.getInstance().getString(PREF_SERVER_URL);
        if (TextUtils.isEmpty(url)) {
            url = System.getProperty("server.url");
        }
        if (TextUtils.isEmpty(url)) {
            url = MyApplication.getAppContext().getString(R.string.server_url);
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * A path on the config and data server as a full URL; an empty value or a full URL stays as
     * it is.
     */
    public static String toServerUrl(String path) {
        // Example: "img/a.jpg" becomes the server base + "/img/a.jpg". A path with a leading slash
        // gets a double slash after the base.
        if (TextUtils.isEmpty(path) || path.contains("://")) {
            return path;
        }
        return getServerUrl() + "/" + path;
    }

    /**
     * The body of a GET request as text; a status other than 200 throws.
     */
    public static String download(String url) throws IOException {
        InputStream stream = UrlOpener.openStream(url, TIMEOUT_MS, TIMEOUT_MS, "ConfigLoader");
        // A null stream means no answer and is turned into an IOException, so callers only have to
        // handle the exception.
        if (stream == null) {
            throw new IOException("No answer from " + url);
        }
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // The text is decoded as UTF-8 only after all bytes are collected, so a multi-byte
            // character split across two buffers still decodes correctly.
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    public Fetcher getFetcher() {
        return fetcher;
    }

    /**
     * Reads the copy of the last applied config, which stands until a fetch succeeds.
     */
    public void prepare() {
        try {
            JSONObject json = loadJson(null, true);
            // Without a stored copy, stored becomes an empty object, so getDefaultConfig never
            // wraps null.
            stored = json != null ? json : new JSONObject();
        } catch (Exception e) {
            e.printStackTrace();
            stored = new JSONObject();
        }
    }

    /**
     * The fetched values, else the stored copy (empty when neither exists).
     */
    public RemoteConfig getDefaultConfig() {
        JSONObject json = fetched;
        if (json == null) {
            // Reads the prefs lazily when prepare has not run yet.
            if (stored == null) {
                prepare();
            }
            json = stored;
        }
        return new ConfigSnapshot(json);
    }

    /**
     * The config: with useDb the copy of the last applied config (null when none); otherwise
     * fetched now from the config service (key names another config there). Blocks: call it off
     * the main thread.
     */
    public JSONObject loadJson(String key, boolean useDb) throws Exception {
        if (useDb) {
            String json = PrefStore.getInstance().getString(PREF_CONFIG_JSON);
            return TextUtils.isEmpty(json) ? null : new JSONObject(json);
        }
        // A null or empty key asks for the default config; otherwise the key goes into the query
        // string as given.
        String url = getServerUrl() + "/config" + (TextUtils.isEmpty(key) ? "" : "?key=" + key);
        return new JSONObject(download(url));
    }

    /**
     * Hands a non-empty config to onConfigReady and returns its answer. An empty remote config
     * (no fetch answered and no stored copy) asks for the network and returns true.
     */
    public boolean process(RemoteConfig config, boolean isRemote, boolean isFetched, Callback callback) {
        // An empty config from the local source returns false and leaves the next step to the
        // caller; only a remote one asks for the network.
        if (config == null || config.getValues().length() == 0) {
            if (isRemote) {
                callback.onNetworkRequired();
                return true;
            }
            return false;
        }
        // Example: a remote config with a fetch answer gives "Remote"; a remote config without one
        // (the stored copy) gives "Stored"; a local config gives "Local".
        String source = !isRemote ? "Local" : (isFetched && fetched != null ? "Remote" : "Stored");
        return callback.onConfigReady(config, String.valueOf((long) config.getNumber(ConfigKey.ERC_CONFIG_VERSION_DOUBLE)), source);
    }

    /**
     * Keeps the config being applied as the stored copy for later starts.
     */
    public void storeConfig(Context context, RemoteConfig config) {
        // Replaces the previous copy with the whole value set as JSON text; loadJson with useDb
        // reads it back on a later start.
        PrefStore.getInstance().putString(PREF_CONFIG_JSON, config.getValues().toString());
    }

    /**
     * Adds a pref item, typed by the key's suffix, for every config value the list does not hold
     * yet, so each value can be read back with getConfigBoolean/Int/Float/String.
     */
    public List<ConfigItem> addConfigItems(RemoteConfig config, List<ConfigItem> items) {
        Iterator<String> keys = config.getValues().keys();
        // The labelled continue skips keys the list already holds, so the caller's entries win.
        // Example: if items already has ERC_VER_APP_INT, the config's value for it is not added.
        outer:
        while (keys.hasNext()) {
            String key = keys.next();
            for (ConfigItem item : items) {
                if (item.key.equals(key)) {
                    continue outer;
                }
            }
            // The suffix alone picks the type, so a key with none of the three suffixes, such as
            // ERC_MIN_SDK_JS_ARR, is stored as a string.
            if (key.endsWith("_BOOL")) {
                items.add(new BoolPrefEntry(key, config.getBoolean(key)));
            } else if (key.endsWith("_INT")) {
                items.add(new IntPrefEntry(key, config.getInt(key)));
            } else if (key.endsWith("_DOUBLE")) {
                items.add(new FloatPrefEntry(key, config.getNumber(key)));
            } else {
                items.add(new StringPrefEntry(key, config.getString(key)));
            }
        }
        return items;
    }

    /**
     * A config action that takes over the start. The config service names none, so the start
     * goes on.
     */
    public boolean checkConfigAction(Context context, RemoteConfig config) {
        return false;
    }

    /**
     * True when thenMs (a saved state or a pause; 0 = none) is older than three hours at nowMs
     * (0 = now): the activity then starts again through the splash and finishes.
     */
    public boolean isStateExpired(Activity activity, long thenMs, long nowMs) {
        // Example: thenMs 0 returns false; thenMs four hours before now is past the three-hour
        // limit, so the activity restarts.
        long now = nowMs > 0 ? nowMs : System.currentTimeMillis();
        if (thenMs <= 0 || now - thenMs < STATE_LIFETIME_MS) {
            return false;
        }
        // NEW_TASK with CLEAR_TASK empties the whole task and leaves the splash as its only
        // activity, unlike BaseMainActivity.isSessionExpired, which finishes only its own
        // activity.
        activity.startActivity(new Intent(activity, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
        return true;
    }
}
