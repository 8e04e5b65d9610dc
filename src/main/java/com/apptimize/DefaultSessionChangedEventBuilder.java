/*
 * Completes the session-changed event builder with a concrete class; self() hands back this same
 * instance.
 */
package com.apptimize;

/** The plain {@link SessionChangedEventBuilder}. */
final class DefaultSessionChangedEventBuilder extends SessionChangedEventBuilder<DefaultSessionChangedEventBuilder> {
    DefaultSessionChangedEventBuilder(EventType type) {
        super(type);
    }

    /**
     * Fills the self type, so chained builder calls keep this concrete class.
     */
    @Override
    protected DefaultSessionChangedEventBuilder self() {
        return this;
    }
}
