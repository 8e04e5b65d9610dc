/*
 * Completes the list record builder with a concrete class whose self() returns this.
 */
package com.apptimize;

/** The plain {@link ListRecordBuilder}. */
final class DefaultListRecordBuilder extends ListRecordBuilder<DefaultListRecordBuilder> {
    DefaultListRecordBuilder(EventType type) {
        super(type);
    }

    /**
     * Fills the self type, so chained builder calls keep this class.
     */
    @Override
    protected DefaultListRecordBuilder self() {
        return this;
    }
}
