package com.apptimize;

/**
 * One of the kinds of event an {@link EventFilter} tells apart.
 */
class TransitionEvent extends Event {

    TransitionEvent(String key) {
        super(key);
    }
}
