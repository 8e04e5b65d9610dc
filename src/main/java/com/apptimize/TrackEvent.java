package com.apptimize;

/**
 * One of the kinds of event an {@link EventFilter} tells apart.
 */
class TrackEvent extends Event {

    TrackEvent(String key) {
        super(key);
    }
}
