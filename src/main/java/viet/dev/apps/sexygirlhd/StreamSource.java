/*
 * Holds an input stream together with a size and three flags that describe it. Every field is
 * final and set once, and create is a static alias of the constructor.
 */
package viet.dev.apps.sexygirlhd;

import java.io.InputStream;

public final class StreamSource {
    public final InputStream stream;
    public final boolean closeable;
    public final boolean buffered;
    public final long size;
    public final boolean complete;

    public StreamSource(InputStream stream, boolean closeable, boolean buffered, long size, boolean complete) {
        this.stream = stream;
        this.closeable = closeable;
        this.buffered = buffered;
        this.size = size;
        this.complete = complete;
    }

    public static StreamSource create(InputStream stream, boolean closeable, boolean buffered, long size, boolean complete) {
        return new StreamSource(stream, closeable, buffered, size, complete);
    }

    public final InputStream getStream() {
        return stream;
    }

    public final boolean isCloseable() {
        return closeable;
    }

    public final boolean isBuffered() {
        return buffered;
    }

    public final long getSize() {
        return size;
    }

    public final boolean isComplete() {
        return complete;
    }
}
