package com.apptimize;

import android.view.ViewTreeObserver;

/**
 * Notices that the tracked windows were laid out or scrolled again and, once per burst of
 * changes, brings every tracked tree up to date on the main thread.
 */
class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener, Runnable {
    final ViewTracker tracker;
    private boolean pending;

    LayoutChangeListener(ViewTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onGlobalLayout() {
        tracker.changeTracker.onChange();
    }

    /** Schedules one update, unless one is already waiting. */
    void onChange() {
        synchronized (this) {
            if (pending) {
                return;
            }
            pending = true;
        }
        tracker.queue.post(this);
    }

    @Override
    public void run() {
        synchronized (this) {
            pending = false;
        }
        for (ViewNode node : tracker.getAllNodes()) {
            node.update(tracker.viewState);
        }
        tracker.flush();
    }
}
