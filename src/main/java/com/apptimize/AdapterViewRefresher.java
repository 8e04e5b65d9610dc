package com.apptimize;

class AdapterViewRefresher implements Runnable {

    final AdapterViewBinding val$adapterViewNode;
    final AdapterViewWatcher owner;

    AdapterViewRefresher(AdapterViewWatcher instanceOfTrackIndexChange, AdapterViewBinding binding) {
        owner = instanceOfTrackIndexChange;
        val$adapterViewNode = binding;
    }

    public void run() {
        val$adapterViewNode.refresh();
    }
}
