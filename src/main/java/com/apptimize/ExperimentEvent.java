package com.apptimize;

/**
 * One of the kinds of event an {@link EventFilter} tells apart.
 */
class ExperimentEvent extends Event {

    ExperimentEvent(String key) {
        super(key);
    }
}
