package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/**
 * Builder of an event: the fields every event has. The tracker fills in the clocks and the
 * properties, the event queue the session id and the sequence number; {@link #toEvent()} makes
 * the event.
 *
 * @param <B> the builder's own type, returned by the setters
 * @param <E> the event it builds
 */
public abstract class EventBuilder<B extends EventBuilder<B, E>, E extends BaseEvent> {
    final EventType type;
    /** The session the event belongs to; empty before the first session. */
    String sessionId;
    /** Wall-clock time of the event, in ms. */
    long timestamp;
    /** Time since boot when the event happened, in ms. */
    long elapsedTime;
    /** Wall-clock time the tracker started, in ms. */
    long trackerStart;
    /** The process that recorded the event. */
    long processId;
    /** Position of the event in the queue. */
    long sequence;
    Map<String, Object> properties = new HashMap<String, Object>();

    protected EventBuilder(EventType type) {
        this.type = type;
    }

    /** This builder, typed as its own class. */
    protected abstract B self();

    /** Builds the event from the fields set so far. */
    public abstract E toEvent();

    public EventType type() {
        return type;
    }

    public long timestamp() {
        return timestamp;
    }

    public long duration() {
        return elapsedTime;
    }

    public Map<String, Object> properties() {
        return properties;
    }

    public B setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return self();
    }

    public B setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return self();
    }

    public B setElapsedTime(long elapsed) {
        this.elapsedTime = elapsed;
        return self();
    }

    public B setTrackerStart(long trackerStart) {
        this.trackerStart = trackerStart;
        return self();
    }

    public B setProcessId(long processId) {
        this.processId = processId;
        return self();
    }

    public B setSequence(long sequence) {
        this.sequence = sequence;
        return self();
    }

    public B setProperties(Map<String, Object> properties) {
        this.properties = new HashMap<String, Object>(properties);
        return self();
    }
}
