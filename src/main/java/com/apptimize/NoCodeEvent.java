package com.apptimize;

/**
 * One of the kinds of event an {@link EventFilter} tells apart.
 */
class NoCodeEvent extends Event {

    NoCodeEvent(String key) {
        super(key);
    }
}
