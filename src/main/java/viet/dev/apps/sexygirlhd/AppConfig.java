/*
 * Holds an immutable AutoValue record with a name, version code, timestamp, policy, expiry and a
 * string-to-string value map. Typed getters parse values on read, and the builder's put methods
 * store ints and longs as decimal strings, so putInt("n", 5) stores "5" and getInt("n") returns 5.
 */
package viet.dev.apps.sexygirlhd;

import com.google.auto.value.AutoValue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@AutoValue
public abstract class AppConfig {
    public abstract String getName();

    public abstract Integer getVersionCode();

    public abstract long getTimestamp();

    public abstract Map<String, String> getValues();

    public abstract ConfigPolicy getPolicy();

    public abstract long getExpiry();

    public final String getString(String key) {
        String value = getValues().get(key);
        // A missing key yields "", never null.
        return (value == null) ? "" : value;
    }

    public final int getInt(String key) {
        String value = getValues().get(key);
        // A missing key yields 0; a stored value that is not a valid int throws
        // NumberFormatException.
        return (value == null) ? 0 : Integer.valueOf(value);
    }

    public final long getLong(String key) {
        String value = getValues().get(key);
        return (value == null) ? 0 : Long.valueOf(value);
    }

    public final Map<String, String> asMap() {
        // Read-only view; writes through it throw UnsupportedOperationException.
        return Collections.unmodifiableMap(this.getValues());
    }

    public static Builder builder() {
        // Starts with an empty HashMap so the put methods have a map to write into before build.
        return new AutoValue_AppConfig.Builder().setValues(new HashMap<>());
    }

    public Builder toBuilder() {
        return new AutoValue_AppConfig.Builder().setName(this.getName())
                .setVersionCode(this.getVersionCode())
                .setPolicy(this.getPolicy())
                .setTimestamp(this.getTimestamp())
                .setExpiry(this.getExpiry())
                .setValues(new HashMap<>(this.getValues()));
    }

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder setName(String name);

        public abstract Builder setVersionCode(Integer versionCode);

        public abstract Builder setPolicy(ConfigPolicy policy);

        public abstract Builder setTimestamp(long timestamp);

        public abstract Builder setValues(Map<String, String> values);

        public abstract Builder setExpiry(long expiry);

        /**
         * The put methods below write into the map returned here.
         */
        public abstract Map<String, String> getMutableValues();

        public final Builder putInt(String key, int value) {
            this.getMutableValues().put(key, String.valueOf(value));
            return this;
        }

        public final Builder putLong(String key, long value) {
            this.getMutableValues().put(key, String.valueOf(value));
            return this;
        }

        public final Builder putString(String key, String value) {
            this.getMutableValues().put(key, value);
            return this;
        }

        public abstract AppConfig build();
    }
}
