package com.apptimize;

/**
 * The periodic configuration download of a {@link SdkSession}: drops a configuration that
 * is too old, then asks the server for a new one.
 */
final class ConfigPollTask implements Runnable {
    final SdkSession session;

    ConfigPollTask(SdkSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        session.expireStale();
        session.hasMatchingExperiment();
    }
}
