/*
 * Keeps one shared InputStream that one component sets and another reads through the lazily
 * created single instance. getStream returns null until setStream has been called.
 */
package app.util;

import java.io.InputStream;

// Holds an input stream as a singleton
public class StreamHolder {
    private InputStream stream;
    private static StreamHolder instance = null;

    public static StreamHolder getInstance() {
        if (instance == null) {
            instance = new StreamHolder();
        }
        return instance;
    }

    public InputStream getStream() {
        return stream;
    }

    public void setStream(final InputStream stream) {
        this.stream = stream;
    }

    private StreamHolder() {}
}
