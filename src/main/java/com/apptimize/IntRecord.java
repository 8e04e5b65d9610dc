/*
 * Event of type INT that copies one count from its builder and writes it as its only JSON field;
 * addFields writes nothing.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class IntRecord extends BaseEvent {
    private int count;

    public static IntRecordBuilder<?> create() {
        return new DefaultIntRecordBuilder(EventType.INT);
    }

    protected IntRecord(IntRecordBuilder<?> intRecordBuilder) {
        super(intRecordBuilder);
        this.count = intRecordBuilder.count;
    }

    @Override
    protected void fillFields(JSONObject target) throws JSONException {
        target.put("", count);
    }

    @Override
    protected void addFields(JSONObject target) {
    }
}
