package com.apptimize;

import java.util.Map;

/**
 * A write session of a {@link ConfigDatabase}. Changes are kept only if {@link #commit()} is
 * called before {@link #close()}; close must always be called.
 */
public class Metadata {
    private final ConfigDatabase database;
    private final Map<String, String> values;
    private boolean closed;

    Metadata(ConfigDatabase database, Map<String, String> values) {
        this.database = database;
        this.values = values;
    }

    public void put(String key, String value) {
        checkOpen();
        values.put(key, value);
    }

    public void remove(String key) {
        checkOpen();
        values.remove(key);
    }

    /** Writes the changes to disk; returns false if that failed. */
    public boolean commit() {
        checkOpen();
        return database.store(values);
    }

    public void close() {
        if (!closed) {
            closed = true;
            database.endWrite();
        }
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("write session is closed");
        }
    }
}
