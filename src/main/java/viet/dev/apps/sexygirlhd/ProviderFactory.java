/*
 * get builds a new ProvidedInstance on every call; create returns whatever
 * ProviderFactoryHolder.getInstance gives.
 */
package viet.dev.apps.sexygirlhd;

public final class ProviderFactory implements InstanceProvider {

    @Override
    public final Object get() {
        return new ProvidedInstance();
    }

    public static ProviderFactory create() {
        return ProviderFactoryHolder.getInstance();
    }
}
