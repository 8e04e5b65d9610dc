package com.apptimize;

/** Builder of {@link GapEvents}. */
final class GapEvent extends Request<GapEvent, GapEvents> {
    long rangeStart;
    long rangeEnd;

    GapEvent(EventType type) {
        super(type);
    }

    @Override
    protected GapEvent self() {
        return this;
    }

    /** Wall-clock time of the event that showed the gap. */
    public GapEvent setStart(long start) {
        return setTimestamp(start);
    }

    /** Time since boot of the event that showed the gap. */
    public GapEvent setDuration(long duration) {
        return setElapsedTime(duration);
    }

    public GapEvent setSessionStart(long sessionStart) {
        return setTrackerStart(sessionStart);
    }

    public GapEvent setRangeStart(long rangeStart) {
        this.rangeStart = rangeStart;
        return this;
    }

    public GapEvent setRangeEnd(long rangeEnd) {
        this.rangeEnd = rangeEnd;
        return this;
    }

    @Override
    public GapEvents toEvent() {
        return new GapEvents(this);
    }
}
