package com.apptimize;

import org.json.JSONObject;

class TimestampRecord extends BaseEvent {
    private long startTime2;
    private long endTime2;
    private long duration;

    public static TimestampRecordBuilder<?> create() {
        return new DefaultTimestampRecordBuilder(EventType.TIMESTAMP);
    }

    protected TimestampRecord(TimestampRecordBuilder<?> timestampRecordBuilder) {
        super(timestampRecordBuilder);
        this.startTime2 = TimestampRecordBuilder._access$2000(timestampRecordBuilder);
        this.endTime2 = TimestampRecordBuilder._access$2100(timestampRecordBuilder);
        this.duration = TimestampRecordBuilder._access$2200(timestampRecordBuilder);
    }

    @Override
    protected void fillFields(JSONObject target) {
        target.put("", this.startTime2);
        target.put("", this.endTime2);
        target.put("", this.duration);
    }

    @Override
    protected void addFields(JSONObject target) {
    }
}
