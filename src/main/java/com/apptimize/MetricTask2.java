package com.apptimize;

/** Tracks a metric without a value: runs {@link MetricRunnable} on the main thread. */
final class MetricTask2 implements Runnable {
    final String metricName;

    MetricTask2(String key) {
        this.metricName = key;
    }

    @Override
    public void run() {
        MainThreadRunner.runSynchronously(new MetricRunnable(this));
    }
}
