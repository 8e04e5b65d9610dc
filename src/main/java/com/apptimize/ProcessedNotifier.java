/*
 * Holds an experiments-processed listener; running it wraps itself in a RegistrationTask and
 * passes that to MainThreadRunner.runSynchronously.
 */
package com.apptimize;

final class ProcessedNotifier implements Runnable {
    final Apptimize.OnExperimentsProcessedListener listener;

    ProcessedNotifier(Apptimize.OnExperimentsProcessedListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        MainThreadRunner.runSynchronously(new RegistrationTask(this));
    }
}
