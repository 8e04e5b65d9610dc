/*
 * Takes the current screen configs from the experiment manager and a fresh section id from the
 * view state. The image cache then loads the configs with a SectionTask for that id, and the
 * tracker is flushed only when asked.
 */
package com.apptimize;

import java.util.List;

/** Loads the screen configurations of the current experiments into the view state. */
class ExperimentRefreshTask implements Runnable {
    final ViewTracker tracker;
    final boolean flush;

    ExperimentRefreshTask(ViewTracker tracker, boolean flush) {
        this.tracker = tracker;
        this.flush = flush;
    }

    @Override
    public void run() {
        final List<ScreenConfig> configs = tracker.experimentManager.getExperimentList();
        final Integer sectionId = tracker.viewState.nextId();
        tracker.imageCache.load(configs, new SectionTask(tracker, sectionId, configs));
        if (flush) {
            tracker.flush();
        }
    }
}
