/*
 * Returns the shared NoOpAdapter.INSTANCE from every create call, whatever its arguments.
 */
package viet.dev.apps.sexygirlhd;

public final class NoOpAdapterFactory implements AdapterFactory {

    @Override
    public final Adapter create(AdapterHints hints, String executor, String sourceLogger) {
        return NoOpAdapter.INSTANCE;
    }

    public NoOpAdapterFactory(AdapterFactoryToken token) {
    }
}
