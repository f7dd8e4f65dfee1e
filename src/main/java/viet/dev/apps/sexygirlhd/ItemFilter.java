/*
 * A lazily created singleton that filters config items down to those whose stored preference is
 * missing or different.
 */
package viet.dev.apps.sexygirlhd;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only the pref items whose value differs from the stored one, so a config apply writes
 * just the changes.
 */
public class ItemFilter {
    private static ItemFilter instance;

    public static synchronized ItemFilter getInstance() {
        if (instance == null) {
            instance = new ItemFilter();
        }
        return instance;
    }

    public List<ConfigItem> filter(RemoteConfig config, List<ConfigItem> items) {
        PrefStore prefs = PrefStore.getInstance();
        ArrayList<ConfigItem> changed = new ArrayList<>();
        for (ConfigItem item : items) {
            // The comparison is by string: the item's value through String.valueOf against the
            // stored value read as a string. A missing key always counts as changed.
            if (!prefs.contains(item.key) || !String.valueOf(item.getValue()).equals(prefs.getString(item.key))) {
                changed.add(item);
            }
        }
        return changed;
    }
}
