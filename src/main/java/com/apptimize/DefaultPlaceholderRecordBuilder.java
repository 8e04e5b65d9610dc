/*
 * Completes the placeholder record builder with a concrete class; self() hands back this same
 * instance.
 */
package com.apptimize;

/** The plain {@link PlaceholderRecordBuilder}. */
final class DefaultPlaceholderRecordBuilder extends PlaceholderRecordBuilder<DefaultPlaceholderRecordBuilder> {
    DefaultPlaceholderRecordBuilder(EventType type) {
        super(type);
    }

    /**
     * Fills the self type, so chained builder calls keep this concrete class.
     */
    @Override
    protected DefaultPlaceholderRecordBuilder self() {
        return this;
    }
}
