package com.apptimize;

/**
 * One of the kinds of event an {@link EventFilter} tells apart.
 */
class ForcedChangeEvent extends Event {

    ForcedChangeEvent(String key) {
        super(key);
    }
}
