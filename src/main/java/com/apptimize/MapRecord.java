/*
 * Event of type MAP carrying an event name and a map of attributes; fillFields writes the name and
 * then the attributes as a nested JSON object.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class MapRecord extends BaseEvent {
    private final String eventName;
    private final Map<String, Object> attributes;

    public static MapRecordBuilder<?> create() {
        return new DefaultMapRecordBuilder(EventType.MAP);
    }

    protected MapRecord(MapRecordBuilder<?> mapRecordBuilder) {
        super(mapRecordBuilder);
        this.eventName = mapRecordBuilder.eventName;
        // The map is copied and wrapped read-only, so later builder changes do not affect the
        // record.
        this.attributes = Collections.unmodifiableMap(new HashMap<String, Object>(mapRecordBuilder.attributes));
    }

    @Override
    protected void fillFields(JSONObject target) throws JSONException {
        target.put("", eventName);
        target.put("", new JSONObject(attributes));
    }
}
