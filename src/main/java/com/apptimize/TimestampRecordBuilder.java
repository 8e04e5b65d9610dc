package com.apptimize;

/**
 * Builder of {@link TimestampRecord}. The batch record: the server time of an upload and the range of the events it took.
 */
abstract class TimestampRecordBuilder<B extends TimestampRecordBuilder<B>> extends EventBuilder<B, TimestampRecord> {
    long serverTime;
    long rangeStart;
    long rangeEnd;

    protected TimestampRecordBuilder(EventType type) {
        super(type);
    }

    public B setServerTime(long serverTime) {
        this.serverTime = serverTime;
        return self();
    }

    public B setRangeStart(long rangeStart) {
        this.rangeStart = rangeStart;
        return self();
    }

    public B setRangeEnd(long rangeEnd) {
        this.rangeEnd = rangeEnd;
        return self();
    }

    @Override
    public TimestampRecord toEvent() {
        return new TimestampRecord(this);
    }
}
