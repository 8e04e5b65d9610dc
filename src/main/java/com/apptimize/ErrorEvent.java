package com.apptimize;

/**
 * One of the kinds of event an {@link EventFilter} tells apart.
 */
class ErrorEvent extends Event {

    ErrorEvent(String key) {
        super(key);
    }
}
