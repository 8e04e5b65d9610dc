package com.apptimize;

/**
 * One of the kinds of event an {@link EventFilter} tells apart.
 */
class ChangeEvent extends Event {

    ChangeEvent(String key) {
        super(key);
    }
}
