/*
 * Wraps one SharedPreferences file behind a process-wide instance. Reads go through getAll, so a
 * key comes back as whatever type it was stored as. The string getter turns any value into text
 * and the number getters accept any stored Number, while a wrong type gives the default instead of
 * a ClassCastException. Every write, typed or batched, becomes ConfigItems applied to a single
 * editor.
 */
package viet.dev.apps.sexygirlhd;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;

import viet.dev.apps.sexygirlhd.app.MyApplication;

/**
 * The app's preferences: one SharedPreferences file that the activities, services and the config
 * flow read and write. Values are written as ConfigItem entries, one batch per apply.
 */
public class PrefStore {
    private static PrefStore instance;
    private final Context context;
    private final SharedPreferences prefs;

    private PrefStore(Context context) {
        this.context = context;
        // This is the same file name PreferenceManager's default preferences use, so code that
        // reads those sees the same values.
        prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * The store of the current app context; a new application (as in each test) gets its own.
     */
    public static synchronized PrefStore getInstance() {
        Context context = MyApplication.getAppContext();
        // The context is compared, not just checked for null, so the store is rebuilt when the app
        // context changes instead of keeping the old context's file.
        if (instance == null || instance.context != context) {
            instance = new PrefStore(context);
        }
        return instance;
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        // Example: after putInt("n", 5), getString("n") gives "5", where
        // SharedPreferences.getString would throw. A missing key gives defValue.
        Object value = prefs.getAll().get(key);
        return value == null ? defValue : String.valueOf(value);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        Object value = prefs.getAll().get(key);
        // Only a stored Boolean counts; a stored string "true" gives defValue.
        return value instanceof Boolean ? (Boolean) value : defValue;
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        Object value = prefs.getAll().get(key);
        // Any Number is narrowed by intValue: a stored long 3000000000 gives -1294967296, and a
        // stored float 2.7 gives 2.
        return value instanceof Number ? ((Number) value).intValue() : defValue;
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defValue) {
        Object value = prefs.getAll().get(key);
        return value instanceof Number ? ((Number) value).longValue() : defValue;
    }

    public float getFloat(String key) {
        Object value = prefs.getAll().get(key);
        // There is no default overload, so a missing or non-number key reads as 0f.
        return value instanceof Number ? ((Number) value).floatValue() : 0f;
    }

    public void putBoolean(String key, boolean value) {
        put(new BoolPrefEntry(key, value));
    }

    public void putInt(String key, int value) {
        put(new IntPrefEntry(key, value));
    }

    public void putLong(String key, long value) {
        put(new LongPrefEntry(key, value));
    }

    public void putString(String key, String value) {
        put(new StringPrefEntry(key, value));
    }

    public void put(ConfigItem item) {
        putAll(item);
    }

    public void putAll(ConfigItem... items) {
        putAll(Arrays.asList(items));
    }

    public void putAll(List<? extends ConfigItem> items) {
        // Nothing to write opens no editor, and null items inside the list are skipped.
        if (items == null || items.isEmpty()) {
            return;
        }
        // All items share one editor, so they land together. apply updates the in-memory values at
        // once and writes the file in the background, so reads right after already see the new
        // values.
        SharedPreferences.Editor editor = prefs.edit();
        for (ConfigItem item : items) {
            if (item != null) {
                item.apply(editor);
            }
        }
        editor.apply();
    }
}
