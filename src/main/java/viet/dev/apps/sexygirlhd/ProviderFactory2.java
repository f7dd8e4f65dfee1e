/*
 * Builds a new CombinedComponent on each zzb call from the static AppInstances.instance plus the
 * objects resolved from three providers.
 */
package viet.dev.apps.sexygirlhd;

public final class ProviderFactory2 implements InstanceFactory {
    public final InstanceProvider appProvider;
    public final InstanceProvider serviceProvider;
    public final InstanceProvider settingsProvider;
    public final InstanceProvider userProvider;

    public ProviderFactory2(InstanceProvider appProvider, InstanceProvider serviceProvider,
                            InstanceProvider settingsProvider,
                            InstanceProvider userProvider) {
        this.appProvider = appProvider;
        this.serviceProvider = serviceProvider;
        this.settingsProvider = settingsProvider;
        this.userProvider = userProvider;
    }

    @Override
    public final Object zzb() {
        AppInstance app = AppInstances.instance;
        // Fails before any provider is called if no app instance is set.
        NullChecks.checkNotNull(app);
        // Each result is cast to its component type, so a provider returning another type throws
        // ClassCastException here.
        ServiceComponent service = (ServiceComponent) serviceProvider.zzb();
        SettingsComponent settings = (SettingsComponent) settingsProvider.zzb();
        UserComponent user = (UserComponent) userProvider.zzb();
        return new CombinedComponent(app, service, settings, user);
    }
}
