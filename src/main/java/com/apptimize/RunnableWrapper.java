package com.apptimize;

/**
 * Runs a task on a new thread that holds the main-thread lock while it runs.
 */
class RunnableWrapper implements Runnable {
    final Runnable task;

    RunnableWrapper(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        MainThreadRunner.instance.runOnNewThread(task);
    }
}
