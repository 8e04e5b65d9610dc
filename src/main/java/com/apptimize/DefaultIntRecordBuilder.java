/*
 * Completes the int record builder with a concrete class whose self() returns this.
 */
package com.apptimize;

/** The plain {@link IntRecordBuilder}. */
final class DefaultIntRecordBuilder extends IntRecordBuilder<DefaultIntRecordBuilder> {
    DefaultIntRecordBuilder(EventType type) {
        super(type);
    }

    /**
     * Fills the self type for chained builder calls.
     */
    @Override
    protected DefaultIntRecordBuilder self() {
        return this;
    }
}
