package com.apptimize;

/** Tracks a metric without a value: runs {@link TrackEventRunnable} on the main thread. */
final class TrackEventTask implements Runnable {
    final String metricName;

    TrackEventTask(String key) {
        this.metricName = key;
    }

    @Override
    public void run() {
        MainThreadRunner.runSynchronously(new TrackEventRunnable(this));
    }
}
