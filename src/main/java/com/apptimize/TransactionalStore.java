/*
 * Exposes a store's snapshot and metadata, and resets the store.
 */
package com.apptimize;

public interface TransactionalStore {
    Snapshot getSnapshot();

    Metadata getMetadata();

    void reset();
}
