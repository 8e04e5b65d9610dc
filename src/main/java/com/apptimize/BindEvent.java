package com.apptimize;

/**
 * One of the kinds of event an {@link EventFilter} tells apart.
 */
class BindEvent extends Event {

    BindEvent(String key) {
        super(key);
    }
}
