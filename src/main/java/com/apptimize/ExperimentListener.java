package com.apptimize;

/** Refreshes the visual changes when the experiments change. */
class ExperimentListener implements ExperimentChangeListener {
    final ViewTracker owner;

    ExperimentListener(ViewTracker owner) {
        this.owner = owner;
    }

    @Override
    public void notifyChanged() {
        ViewTracker.accessEnqueueRefresh(owner, false);
    }
}
