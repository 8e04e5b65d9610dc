package com.apptimize;

/**
 * A component whose state is kept in step across processes: it reports a checksum of its
 * state and is told when to start, stop and flush.
 */
public interface SyncedComponent extends Stoppable {
    /** A checksum of the current state, compared across processes. */
    long computeChecksum();

    void start();

    /** Publishes the current state, e.g. after it was saved. */
    void flush();
}
