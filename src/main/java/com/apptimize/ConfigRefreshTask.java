package com.apptimize;

class ConfigRefreshTask implements Runnable {
    final EventQueue queue;

    ConfigRefreshTask(EventQueue queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        EventQueue.accessEnsureHandler(queue);
        EventQueue.accessLoadState(queue);
    }
}
