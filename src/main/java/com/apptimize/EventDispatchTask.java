package com.apptimize;

/** Adds one event to the event queue, on the queue's thread. */
class EventDispatchTask implements Runnable {
    final EventQueue queue;
    private final EventBuilder<?, ?> request;
    private final FlushMode response;

    EventDispatchTask(EventQueue queue, EventBuilder<?, ?> request, FlushMode response) {
        this.queue = queue;
        this.request = request;
        this.response = response;
    }

    @Override
    public void run() {
        EventQueue.accessProcessEvent(queue, request, response);
    }
}
