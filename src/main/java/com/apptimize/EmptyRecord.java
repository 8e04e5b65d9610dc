/*
 * Event of type EMPTY built through its builder; it adds no fields of its own when serialized to
 * JSON.
 */
package com.apptimize;

import org.json.JSONObject;

class EmptyRecord extends BaseEvent {
    public static EmptyRecordBuilder<?> create() {
        return new DefaultEmptyRecordBuilder(EventType.EMPTY);
    }

    protected EmptyRecord(EmptyRecordBuilder<?> emptyRecordBuilder) {
        super(emptyRecordBuilder);
    }

    @Override
    protected void fillFields(JSONObject target) {
    }
}
