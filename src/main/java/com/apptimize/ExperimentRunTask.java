/*
 * Holds an experiment-run listener; running it passes a RunListenerSetter wrapping this task to
 * MainThreadRunner.runSynchronously.
 */
package com.apptimize;

final class ExperimentRunTask implements Runnable {
    final Apptimize.OnExperimentRunListener listener;

    ExperimentRunTask(Apptimize.OnExperimentRunListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        MainThreadRunner.runSynchronously(new RunListenerSetter(this));
    }
}
