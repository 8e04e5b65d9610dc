package com.apptimize;

/** Reports the experiment run of a visual change once the change is shown. */
public class MetricTracker {
    private final ViewTracker tracker;

    public MetricTracker(ViewTracker tracker) {
        this.tracker = tracker;
    }

    public void track(ElementState element) {
        if (element == null || element.getRunKey() == null) {
            return;
        }
        tracker.experimentManager.markExperimentRun(element.getRunKey());
    }
}
