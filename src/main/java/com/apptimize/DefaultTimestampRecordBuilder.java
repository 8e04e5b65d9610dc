/*
 * Completes the timestamp record builder with a concrete class whose self() returns this instance.
 */
package com.apptimize;

/** The plain {@link TimestampRecordBuilder}. */
final class DefaultTimestampRecordBuilder extends TimestampRecordBuilder<DefaultTimestampRecordBuilder> {
    DefaultTimestampRecordBuilder(EventType type) {
        super(type);
    }

    /**
     * Fills the self type, so chained builder calls keep this class.
     */
    @Override
    protected DefaultTimestampRecordBuilder self() {
        return this;
    }
}
