/*
 * Runnable that carries one metadata result, its two keys and the force flag to the experiment
 * manager's applyRefreshResult, on whichever thread runs it.
 */
package com.apptimize;

/**
 * Applies new experiment metadata to the manager, in the order it was queued.
 */
final class OperationTask implements Runnable {
    final ExperimentManager manager;
    final Operation operation;
    final String primaryKey;
    final String secondaryKey;
    final boolean force;

    OperationTask(ExperimentManager manager, Operation operation, String primaryKey, String secondaryKey, boolean force) {
        this.manager = manager;
        this.operation = operation;
        this.primaryKey = primaryKey;
        this.secondaryKey = secondaryKey;
        this.force = force;
    }

    @Override
    public void run() {
        // All the work happens in the manager; this task only defers the call, so the order of
        // application is the order in which its executor runs tasks.
        manager.applyRefreshResult(operation, primaryKey, secondaryKey, force);
    }
}
