/*
 * Event of type PLACEHOLDER created through its builder; its fillFields override writes nothing,
 * so the record carries no fields of its own.
 */
package com.apptimize;

import org.json.JSONObject;

class PlaceholderRecord extends BaseEvent {
    public static PlaceholderRecordBuilder<?> create() {
        return new DefaultPlaceholderRecordBuilder(EventType.PLACEHOLDER);
    }

    protected PlaceholderRecord(PlaceholderRecordBuilder<?> placeholderRecordBuilder) {
        super(placeholderRecordBuilder);
    }

    @Override
    protected void fillFields(JSONObject target) {
    }
}
