package com.apptimize;

import android.view.View;

class FragmentRunnable implements Runnable {
    final ActivityMonitor monitor;
    final Object fragment;
    final View root;
    final Integer pageAdapterPosition;

    FragmentRunnable(ActivityMonitor monitor, Object fragment, View root, Integer pageAdapterPosition) {
        this.monitor = monitor;
        this.fragment = fragment;
        this.root = root;
        this.pageAdapterPosition = pageAdapterPosition;
    }

    @Override
    public void run() {
        monitor.fragmentTracker.track(fragment);

        Boolean isVisible = monitor.fragmentVisibility.get(fragment);

        boolean isFragmentVisible = !monitor.visibleOnly || isVisible != null && isVisible;
        if (isFragmentVisible) {
            String screenName = monitor.getScreenName(fragment, root, pageAdapterPosition);
            monitor.updateScreen(screenName, root);
        } else {
            monitor.onFragmentHidden(fragment, pageAdapterPosition);
            monitor.updateScreen(null, root);
        }
    }
}
