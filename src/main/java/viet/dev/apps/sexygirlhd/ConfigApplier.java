/*
 * Sets its stored string to its stored ConfigValue on the ConfigBuilder it is applied to, then
 * returns that same builder. An argument of any other type fails the cast.
 */
package viet.dev.apps.sexygirlhd;

public final class ConfigApplier implements ApplyFunction {
    public final String value;

    public final ConfigValue key;

    public ConfigApplier(String key, ConfigValue configValue) {
        this.value = key;
        this.key = configValue;
    }

    @Override
    public final Object apply(Object snapshotsInfo) {
        ConfigBuilder builder = (ConfigBuilder) snapshotsInfo;
        builder.set(value, key);
        return builder;
    }
}
