package com.apptimize;

/**
 * Hands the instance states that the snapshot manager publishes to the experiment manager.
 */
final class SnapshotListener implements Observer {
    final ExperimentManager manager;

    SnapshotListener(ExperimentManager manager) {
        this.manager = manager;
    }

    @Override
    public void onEventsPublished(boolean unversioned, EventBatch batch) {
        ExperimentManager.runTrackEventWithFlag(manager, unversioned, batch);
    }
}
