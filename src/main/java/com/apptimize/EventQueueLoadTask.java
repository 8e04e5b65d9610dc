/*
 * Runs the event queue's startup work in a fixed order: first it ensures the queue's handler, then
 * it loads the queue's state.
 */
package com.apptimize;

class EventQueueLoadTask implements Runnable {
    final EventQueue queue;

    EventQueueLoadTask(EventQueue queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        EventQueue.accessEnsureHandler(queue);
        EventQueue.accessLoadState(queue);
    }
}
