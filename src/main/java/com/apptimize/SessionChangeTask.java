package com.apptimize;

/** Moves the event queue to a new session, on the queue's thread. */
class SessionChangeTask implements Runnable {
    final EventQueue queue;
    private final String sessionId;

    SessionChangeTask(EventQueue queue, String sessionId) {
        this.queue = queue;
        this.sessionId = sessionId;
    }

    @Override
    public void run() {
        EventQueue.accessUpdateSessionId(queue, sessionId);
    }
}
