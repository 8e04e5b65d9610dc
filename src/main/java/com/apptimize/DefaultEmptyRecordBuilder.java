/*
 * Completes the empty-record builder with a concrete class whose self() returns this.
 */
package com.apptimize;

/** The plain {@link EmptyRecordBuilder}. */
final class DefaultEmptyRecordBuilder extends EmptyRecordBuilder<DefaultEmptyRecordBuilder> {
    DefaultEmptyRecordBuilder(EventType type) {
        super(type);
    }

    /**
     * Fills the self type, so chained builder calls return this class.
     */
    @Override
    protected DefaultEmptyRecordBuilder self() {
        return this;
    }
}
