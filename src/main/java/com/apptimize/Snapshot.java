package com.apptimize;

/**
 * A read session on a key/value database: read values with {@link #get(String)}, call
 * {@link #complete()} once all reads went well, and always {@link #close()} it.
 */
public interface Snapshot {
    /** The value stored under the key, or null. */
    String get(String key);

    /** Marks the session as done without errors. */
    void complete();

    /** Ends the session and frees what it holds. */
    void close();
}
