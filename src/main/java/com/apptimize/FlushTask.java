package com.apptimize;

/**
 * Runs on the worker thread when a pending snapshot is flushed without being confirmed: the pending snapshot is
 * kept once more, and dropped for the original one when this happens again.
 */
final class FlushTask implements Runnable {
    final SnapshotManager manager;

    FlushTask(SnapshotManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.rollbackOnFailure();
    }
}
