/*
 * Runnable that holds a manager, a variant and a first-run flag, and passes all three to
 * ExperimentManager.runDispatchRunListener on whatever thread runs it.
 */
package com.apptimize;

/**
 * Tells the app's experiment-run listener that a variant ran.
 */
final class RunListenerTask implements Runnable {
    final ExperimentManager manager;
    final VariantRecord variant;
    final boolean firstRun;

    RunListenerTask(ExperimentManager manager, VariantRecord variant, boolean firstRun) {
        this.manager = manager;
        this.variant = variant;
        this.firstRun = firstRun;
    }

    @Override
    public void run() {
        ExperimentManager.runDispatchRunListener(manager, variant, firstRun);
    }
}
