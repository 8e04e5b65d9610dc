package com.apptimize;

/**
 * Runs when the first evaluation of the stored experiments is done: the processed listeners are told.
 */
final class InitialRefreshCallback implements Runnable {
    final ExperimentManager manager;

    InitialRefreshCallback(ExperimentManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.scheduleSyncTask();
    }
}
