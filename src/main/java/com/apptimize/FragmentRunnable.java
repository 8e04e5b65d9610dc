package com.apptimize;

import android.view.View;

class FragmentRunnable implements Runnable {
    final ViewTracker monitor;
    final Object fragment;
    final View root;
    final Integer pageAdapterPosition;

    FragmentRunnable(ViewTracker monitor, Object fragment, View root, Integer pageAdapterPosition) {
        this.monitor = monitor;
        this.fragment = fragment;
        this.root = root;
        this.pageAdapterPosition = pageAdapterPosition;
    }

    @Override
    public void run() {
        ViewTracker.accessTrackObject(monitor, fragment);

        Boolean isVisible = monitor.visibility.get(fragment);

        boolean isFragmentVisible = !monitor.enabled || isVisible != null && isVisible;
        if (isFragmentVisible) {
            ViewNode node = monitor.getOrCreateObjectNode(fragment, root, pageAdapterPosition);
            ViewTracker.accessAttachNode(monitor, node, root);
        } else {
            ViewTracker.accessUntrackObject(monitor, fragment);
            ViewTracker.accessAttachNode(monitor, null, root);
        }
    }
}
