package com.apptimize;

import org.json.JSONException;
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
        this.startTime2 = timestampRecordBuilder.rangeStart;
        this.endTime2 = timestampRecordBuilder.rangeEnd;
        this.duration = timestampRecordBuilder.serverTime;
    }

    @Override
    protected void fillFields(JSONObject target) throws JSONException {
        target.put("", this.startTime2);
        target.put("", this.endTime2);
        target.put("", this.duration);
    }

    @Override
    protected void addFields(JSONObject target) {
    }
}
