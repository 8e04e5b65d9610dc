package com.apptimize;

/**
 * Tells the app's processed listeners, on the main thread, that the experiments have been processed.
 */
final class ProcessedListenersTask implements Runnable {
    final ExperimentManager manager;

    ProcessedListenersTask(ExperimentManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        for (final Apptimize.OnExperimentsProcessedListener listener : manager.processedListeners) {
            MainThreadRunner.runSynchronously(new Runnable() {
                @Override
                public void run() {
                    listener.onExperimentsProcessed();
                }
            });
        }
    }
}
