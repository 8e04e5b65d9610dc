package com.apptimize;

/**
 * Builder of {@link DefaultEvent}: the record that opens a new session, keyed by the session
 * it follows.
 */
abstract class KeyedEventBuilder<B extends KeyedEventBuilder<B>> extends EventBuilder<B, DefaultEvent> {
    String key;

    protected KeyedEventBuilder(EventType type) {
        super(type);
    }

    public B setPreviousSessionId(String previousSessionId) {
        this.key = previousSessionId;
        return self();
    }

    @Override
    public DefaultEvent toEvent() {
        return new DefaultEvent(this);
    }
}
