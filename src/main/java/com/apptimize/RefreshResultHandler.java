package com.apptimize;

/**
 * Runs when an evaluation of the experiments is done: the manager handles the result, then the caller's
 * own continuation runs.
 */
final class RefreshResultHandler implements Runnable {
    final ExperimentManager manager;
    final boolean attributesChanged;
    final EventBatch batch;
    final Runnable then;

    RefreshResultHandler(ExperimentManager manager, boolean attributesChanged, EventBatch batch, Runnable then) {
        this.manager = manager;
        this.attributesChanged = attributesChanged;
        this.batch = batch;
        this.then = then;
    }

    @Override
    public void run() {
        ExperimentManager.runHandleRefreshResult(manager, attributesChanged, batch);
        then.run();
    }
}
