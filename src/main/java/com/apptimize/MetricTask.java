/*
 * Holds a metric name and value; running it passes a MetricReporter wrapping this task to
 * MainThreadRunner.runSynchronously.
 */
package com.apptimize;

final class MetricTask implements Runnable {
    final String metricName;
    final double value;

    MetricTask(String key, double value) {
        this.metricName = key;
        this.value = value;
    }

    @Override
    public void run() {
        MainThreadRunner.runSynchronously(new MetricReporter(this));
    }
}
