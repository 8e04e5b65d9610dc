/*
 * Forwards every scroll change reported by the view tree observer to the tracker's change tracker.
 */
package com.apptimize;

import android.view.ViewTreeObserver;

class ScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener {
    final ViewTracker tracker;

    ScrollChangeListener(ViewTracker tracker) {
        this.tracker = tracker;
    }

    public void onScrollChanged() {
        tracker.changeTracker.onChange();
    }
}
