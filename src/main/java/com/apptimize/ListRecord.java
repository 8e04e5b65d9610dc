/*
 * Event of type LIST holding Component items, which Component.toJsonArray turns into a single JSON
 * array field when serialized.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class ListRecord extends BaseEvent {
    private final List<Component> items;

    public static ListRecordBuilder<?> create() {
        return new DefaultListRecordBuilder(EventType.LIST);
    }

    protected ListRecord(ListRecordBuilder<?> listRecordBuilder) {
        super(listRecordBuilder);
        // Copies the builder's list, so later builder changes do not alter this record.
        this.items = new ArrayList<Component>(listRecordBuilder.items);
    }

    @Override
    protected void fillFields(JSONObject target) throws JSONException {
        target.put("", Component.toJsonArray(items));
    }
}
