package com.apptimize;

/**
 * Told by {@link SnapshotManager} when a new snapshot has been applied and its events are published.
 */
public interface Observer {

    /**
     * @param unversioned true when the snapshot is still pending, so the events belong to no settled version
     * @param batch the events left after the snapshot was applied
     */
    void onEventsPublished(boolean unversioned, EventBatch batch);
}
