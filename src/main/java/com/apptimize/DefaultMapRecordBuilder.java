/*
 * Completes the map record builder with a concrete class whose self() returns this.
 */
package com.apptimize;

/** The plain {@link MapRecordBuilder}. */
final class DefaultMapRecordBuilder extends MapRecordBuilder<DefaultMapRecordBuilder> {
    DefaultMapRecordBuilder(EventType type) {
        super(type);
    }

    /**
     * Fills the self type for chained builder calls.
     */
    @Override
    protected DefaultMapRecordBuilder self() {
        return this;
    }
}
