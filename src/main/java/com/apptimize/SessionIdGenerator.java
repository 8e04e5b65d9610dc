package com.apptimize;

/**
 * Hands out session ids. A session id is the time the session started, never the same id twice.
 */
public class SessionIdGenerator {
    private final TaskRunner clock;
    private long lastId = 0L;

    public SessionIdGenerator(TaskRunner clock) {
        this.clock = clock;
    }

    public synchronized Long newSessionId() {
        long id = Math.max(clock.now(), lastId + 1);
        lastId = id;
        return Long.valueOf(id);
    }
}
