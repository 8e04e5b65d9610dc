package com.apptimize;

/** Builder of {@link SessionStartEvents}. */
final class SessionStartEvent extends Request<SessionStartEvent, SessionStartEvents> {
    String newSessionId;

    SessionStartEvent(EventType type) {
        super(type);
    }

    @Override
    protected SessionStartEvent self() {
        return this;
    }

    public SessionStartEvent setNewSessionId(String newSessionId) {
        this.newSessionId = newSessionId;
        return this;
    }

    @Override
    public SessionStartEvents toEvent() {
        return new SessionStartEvents(this);
    }
}
