package com.apptimize;

import org.json.JSONObject;

class IntRecord extends BaseEvent {
    private int count;

    public static IntRecordBuilder<?> create() {
        return new DefaultIntRecordBuilder(EventType.INT);
    }

    protected IntRecord(IntRecordBuilder<?> intRecordBuilder) {
        super(intRecordBuilder);
        this.count = IntRecordBuilder._access$2300(intRecordBuilder);
    }

    @Override
    protected void fillFields(JSONObject target) {
        target.put("", count);
    }

    @Override
    protected void addFields(JSONObject target) {
    }
}
