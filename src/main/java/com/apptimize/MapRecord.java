package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class MapRecord extends BaseEvent {
    private final String name2;
    private final Map<String, Object> attributes;

    public static MapRecordBuilder<?> create() {
        return new DefaultMapRecordBuilder(EventType.MAP);
    }

    protected MapRecord(MapRecordBuilder<?> mapRecordBuilder) {
        super(mapRecordBuilder);
        this.name2 = MapRecordBuilder._access$1100(mapRecordBuilder);
        this.attributes = Collections.unmodifiableMap(new HashMap<String, Object>(MapRecordBuilder._access$1200(mapRecordBuilder)));
    }

    @Override
    protected void fillFields(JSONObject target) {
        target.put("", name2);
        target.put("", new JSONObject(attributes));
    }
}
