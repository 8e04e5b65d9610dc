package com.apptimize;

/** Builder of {@link GapEvent}. */
final class GapEventBuilder extends EventBuilder<GapEventBuilder, GapEvent> {
    long rangeStart;
    long rangeEnd;

    GapEventBuilder(EventType type) {
        super(type);
    }

    @Override
    protected GapEventBuilder self() {
        return this;
    }

    /** Wall-clock time of the event that showed the gap. */
    public GapEventBuilder setStart(long start) {
        return setTimestamp(start);
    }

    /** Time since boot of the event that showed the gap. */
    public GapEventBuilder setDuration(long duration) {
        return setElapsedTime(duration);
    }

    public GapEventBuilder setSessionStart(long sessionStart) {
        return setTrackerStart(sessionStart);
    }

    public GapEventBuilder setRangeStart(long rangeStart) {
        this.rangeStart = rangeStart;
        return this;
    }

    public GapEventBuilder setRangeEnd(long rangeEnd) {
        this.rangeEnd = rangeEnd;
        return this;
    }

    @Override
    public GapEvent toEvent() {
        return new GapEvent(this);
    }
}
