/*
 * Wraps one AdapterViewBinding's refresh call in a Runnable, alongside the watcher passed in at
 * construction.
 */
package com.apptimize;

class AdapterViewRefresher implements Runnable {

    final AdapterViewBinding binding;
    final AdapterViewWatcher owner;

    AdapterViewRefresher(AdapterViewWatcher watcher, AdapterViewBinding binding) {
        owner = watcher;
        this.binding = binding;
    }

    public void run() {
        binding.refresh();
    }
}
