/*
 * Fluent builder for a MapRecord. It holds an event name, which stays null until it is set, and an
 * attribute map, which starts empty. setAttributes copies the map, so later edits to the caller's
 * map do not change the record; toEvent passes the builder to MapRecord's constructor.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/**
 * Builder of {@link MapRecord}. A named event with its attributes.
 */
abstract class MapRecordBuilder<B extends MapRecordBuilder<B>> extends EventBuilder<B, MapRecord> {
    String eventName;
    Map<String, Object> attributes = new HashMap<String, Object>();

    protected MapRecordBuilder(EventType type) {
        super(type);
    }

    public B setEventName(String name) {
        this.eventName = name;
        return self();
    }

    public B setAttributes(Map<String, Object> attributes) {
        this.attributes = new HashMap<String, Object>(attributes);
        return self();
    }

    @Override
    public MapRecord toEvent() {
        return new MapRecord(this);
    }
}
