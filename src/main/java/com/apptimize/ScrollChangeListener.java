package com.apptimize;

import android.view.ViewTreeObserver;

class ScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener {
    final ActivityMonitor activityMonitor;

    ScrollChangeListener(ActivityMonitor activityMonitor) {
        this.activityMonitor = activityMonitor;
    }

    public void onScrollChanged() {
        activityMonitor.changeTracker.onChange();
    }
}
