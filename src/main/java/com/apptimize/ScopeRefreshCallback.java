package com.apptimize;

/**
 * Runs when the experiments have been evaluated again after attributes changed: the experiment listeners
 * are told, since other experiments may apply now.
 */
final class ScopeRefreshCallback implements Runnable {
    final ExperimentManager manager;
    final String reason;

    ScopeRefreshCallback(ExperimentManager manager, String reason) {
        this.manager = manager;
        this.reason = reason;
    }

    @Override
    public void run() {
        Logger.debug(ExperimentManager.logTag, reason);
        manager.scheduleRefreshTask();
    }
}
