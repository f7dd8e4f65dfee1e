package viet.dev.apps.sexygirlhd;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * A map of {@link ValueProvider}s, resolved into a map of evaluated objects by calling {@link
 * ValueProvider#zzb()} on each one.
 */
public final class ResolvedMap extends AbstractProviderMap {
    /**
     * Shared provider that always yields an empty map.
     */
    public static final ValueProvider emptyValue = ConstantProviders.of(Collections.emptyMap());

    public ResolvedMap(Map providerMap) {
        super(providerMap);
    }

    public static ProviderMapBuilder withCapacity(int capacity) {
        return new ProviderMapBuilder(capacity);
    }

    @Override
    public final Map zzb() {
        // Every call evaluates each provider again. The result is sized for the provider count and
        // cannot be modified.
        Map resolved = MapSizing.newMapWithExpectedSize(providers().size());
        for (Map.Entry entry : (Set<Map.Entry>) providers().entrySet()) {
            resolved.put(entry.getKey(), ((ValueProvider) entry.getValue()).zzb());
        }
        return Collections.unmodifiableMap(resolved);
    }
}
