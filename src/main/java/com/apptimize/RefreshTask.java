package com.apptimize;

/**
 * Tells the experiment listeners, on the main thread, that the experiments have changed.
 */
final class RefreshTask implements Runnable {
    final ExperimentManager manager;

    RefreshTask(ExperimentManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        MainThreadRunner.runSynchronously(new ObserverNotifier(this));
    }
}
