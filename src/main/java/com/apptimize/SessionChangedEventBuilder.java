package com.apptimize;

/**
 * Builder of {@link SessionChangedEvent}: the record that opens a new session, keyed by the session
 * it follows.
 */
abstract class SessionChangedEventBuilder<B extends SessionChangedEventBuilder<B>> extends EventBuilder<B, SessionChangedEvent> {
    String key;

    protected SessionChangedEventBuilder(EventType type) {
        super(type);
    }

    public B setPreviousSessionId(String previousSessionId) {
        this.key = previousSessionId;
        return self();
    }

    @Override
    public SessionChangedEvent toEvent() {
        return new SessionChangedEvent(this);
    }
}
