package com.apptimize;

import java.util.List;

/**
 * Once the images of a set of screen configurations are loaded, makes them the current view
 * state and brings every tracked tree up to date; an older set that finishes late is dropped.
 */
class SectionTask implements Runnable {
    final ViewTracker tracker;
    final Integer sectionId;
    final List<ScreenConfig> configs;

    SectionTask(ViewTracker tracker, Integer sectionId, List<ScreenConfig> configs) {
        this.tracker = tracker;
        this.sectionId = sectionId;
        this.configs = configs;
    }

    @Override
    public void run() {
        final Integer current = tracker.viewState.getVersion();
        if (current != null && sectionId != null && current > sectionId) {
            return;
        }
        tracker.viewState = tracker.viewState.withElements(sectionId, ScreenConfig.collectElements(configs));
        for (ViewNode node : tracker.getAllNodes()) {
            node.update(tracker.viewState);
        }
        tracker.flush();
    }
}
