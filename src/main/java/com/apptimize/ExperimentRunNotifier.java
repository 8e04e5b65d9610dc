package com.apptimize;

/**
 * Sets the app's experiment-run listener on the running instance.
 */
final class ExperimentRunNotifier implements Runnable {
    final ExperimentRunTask task;

    ExperimentRunNotifier(ExperimentRunTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        sb engine = Apptimize.instance;
        if (engine != null) {
            engine.d().setRunListener(task.listener);
        } else {
            Apptimize.runListener = task.listener;
        }
    }
}
