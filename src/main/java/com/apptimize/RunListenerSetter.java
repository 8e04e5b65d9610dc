/*
 * Hands the task's listener to the live instance's experiment manager when Apptimize.instance is
 * set, and otherwise keeps it in Apptimize.runListener.
 */
package com.apptimize;

/**
 * Sets the app's experiment-run listener on the running instance.
 */
final class RunListenerSetter implements Runnable {
    final ExperimentRunTask task;

    RunListenerSetter(ExperimentRunTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // The instance is read once so the null check and the call see the same value.
        ApptimizeInstance engine = Apptimize.instance;
        if (engine != null) {
            engine.getExperimentManager().setRunListener(task.listener);
        } else {
            Apptimize.runListener = task.listener;
        }
    }
}
