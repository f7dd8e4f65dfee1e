/*
 * Builds a new MappedComponent on each get from the source provider's map, the shared default
 * executor and the config from the executor provider.
 */
package viet.dev.apps.sexygirlhd;

import java.util.Map;

public final class MapSupplier implements InstanceProvider {
    public final DependencyProvider sourceProvider;

    public final DependencyProvider mapProvider;

    public final DependencyProvider executorProvider;

    public MapSupplier(DependencyProvider map, DependencyProvider key, DependencyProvider value) {
        this.sourceProvider = map;
        this.mapProvider = key;
        this.executorProvider = value;
    }

    @Override
    public final MappedComponent get() {
        // The providers are cast to concrete types, so a DependencyProvider of another type fails
        // here.
        Map sources = ((MapProvider) this.sourceProvider).getMap();
        ListeningExecutor executor = AdExecutors.defaultExecutor;
        NullChecks.checkNotNull(executor);
        ExecutionConfig config = ((ExecutionConfigProvider) executorProvider).get();
        return new MappedComponent(sources, executor, config);
    }
}
