package com.apptimize;

import java.util.Collections;

/** Puts back the original values of every view the tracked trees changed. */
class ResetNodesTask implements Runnable {
    final ViewTracker tracker;

    ResetNodesTask(ViewTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        for (ViewNode node : tracker.getAllNodes()) {
            node.updateIfChanged(true, Collections.<Bindable>emptySet());
        }
    }
}
