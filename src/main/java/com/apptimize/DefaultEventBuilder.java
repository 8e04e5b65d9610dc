package com.apptimize;

/** The plain {@link KeyedEventBuilder}. */
final class DefaultEventBuilder extends KeyedEventBuilder<DefaultEventBuilder> {
    DefaultEventBuilder(EventType type) {
        super(type);
    }

    @Override
    protected DefaultEventBuilder self() {
        return this;
    }
}
