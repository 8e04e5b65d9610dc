/*
 * Pairs a runnable with its ViewTaskQueue; running it only schedules an ExecutorTask holding this
 * object on the shared ViewTaskQueue executor.
 */
package com.apptimize;

class DeferredRunnable implements Runnable {
    final Runnable runnable;
    final ViewTaskQueue taskQueue;

    DeferredRunnable(ViewTaskQueue taskQueue, Runnable runnable) {
        this.taskQueue = taskQueue;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        ViewTaskQueue.executor.execute(new ExecutorTask(this));
    }
}
