/*
 * Runnable carrying a boolean mode; when run, it passes a SetOfflineModeTask built from itself to
 * MainThreadRunner.runSynchronously.
 */
package com.apptimize;

final class ModeSwitchTask implements Runnable {
    final boolean mode;

    ModeSwitchTask(boolean mode) {
        this.mode = mode;
    }

    @Override
    public void run() {
        MainThreadRunner.runSynchronously(new SetOfflineModeTask(this));
    }
}
