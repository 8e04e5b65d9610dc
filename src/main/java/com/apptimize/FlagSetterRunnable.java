/*
 * Runs a DebouncedTask's work after marking it triggered under the task's lock.
 */
package com.apptimize;

class FlagSetterRunnable implements Runnable {
    final DebouncedTask task;

    FlagSetterRunnable(DebouncedTask debouncedTask) {
        task = debouncedTask;
    }

    public void run() {
        synchronized (task.lock) {
            task.triggered = true;
        }
        // The work runs outside the lock, so scheduling calls are not held up while it runs.
        task.task.run();
    }
}
