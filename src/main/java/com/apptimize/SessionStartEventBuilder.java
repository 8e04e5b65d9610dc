/*
 * Fluent builder that holds the new session id. self returns this so that inherited setters chain,
 * and toEvent passes the builder to the event, which copies the id at that moment.
 */
package com.apptimize;

/** Builder of {@link SessionStartEvent}. */
final class SessionStartEventBuilder extends EventBuilder<SessionStartEventBuilder, SessionStartEvent> {
    String newSessionId;

    SessionStartEventBuilder(EventType type) {
        super(type);
    }

    @Override
    protected SessionStartEventBuilder self() {
        return this;
    }

    public SessionStartEventBuilder setNewSessionId(String newSessionId) {
        this.newSessionId = newSessionId;
        return this;
    }

    @Override
    public SessionStartEvent toEvent() {
        return new SessionStartEvent(this);
    }
}
