package com.apptimize;

/**
 * Builder of {@link EmptyRecord}. A record with no fields of its own.
 */
abstract class EmptyRecordBuilder<B extends EmptyRecordBuilder<B>> extends EventBuilder<B, EmptyRecord> {
    protected EmptyRecordBuilder(EventType type) {
        super(type);
    }

    @Override
    public EmptyRecord toEvent() {
        return new EmptyRecord(this);
    }
}
