package com.apptimize;

/**
 * Hands the events left after a new snapshot to the observers of the snapshot manager, on the worker thread.
 */
final class EventPublishTask implements Runnable {
    final SnapshotManager manager;
    final EventBatch batch;

    EventPublishTask(SnapshotManager manager, EventBatch batch) {
        this.manager = manager;
        this.batch = batch;
    }

    @Override
    public void run() {
        new ListenerNotifier(this).run();
    }
}
