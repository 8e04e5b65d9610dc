package com.apptimize;

/**
 * Builder of {@link PlaceholderRecord}. A record with no fields of its own.
 */
abstract class PlaceholderRecordBuilder<B extends PlaceholderRecordBuilder<B>> extends EventBuilder<B, PlaceholderRecord> {
    protected PlaceholderRecordBuilder(EventType type) {
        super(type);
    }

    @Override
    public PlaceholderRecord toEvent() {
        return new PlaceholderRecord(this);
    }
}
