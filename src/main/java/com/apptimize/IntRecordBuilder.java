package com.apptimize;

/**
 * Builder of {@link IntRecord}. The event limit record: the number of events held when the limit was reached.
 */
abstract class IntRecordBuilder<B extends IntRecordBuilder<B>> extends EventBuilder<B, IntRecord> {
    int count;

    protected IntRecordBuilder(EventType type) {
        super(type);
    }

    public B setCount(int count) {
        this.count = count;
        return self();
    }

    @Override
    public IntRecord toEvent() {
        return new IntRecord(this);
    }
}
