/*
 * get builds a new TaskQueue on every call; create returns whatever QueueFactoryHolder.getInstance
 * gives.
 */
package viet.dev.apps.sexygirlhd;

public final class QueueFactory implements InstanceProvider {

    @Override
    public final Object get() {
        return new TaskQueue();
    }

    public static QueueFactory create() {
        return QueueFactoryHolder.getInstance();
    }
}
