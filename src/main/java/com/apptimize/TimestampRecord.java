/*
 * Event of type TIMESTAMP holding a range start, a range end and a server time copied from its
 * builder; fillFields writes the three long values in that order and addFields writes nothing.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class TimestampRecord extends BaseEvent {
    private long rangeStart;
    private long rangeEnd;
    private long serverTime;

    public static TimestampRecordBuilder<?> create() {
        return new DefaultTimestampRecordBuilder(EventType.TIMESTAMP);
    }

    /**
     * The values are copied once here, and nothing else in the class changes them.
     */
    protected TimestampRecord(TimestampRecordBuilder<?> timestampRecordBuilder) {
        super(timestampRecordBuilder);
        this.rangeStart = timestampRecordBuilder.rangeStart;
        this.rangeEnd = timestampRecordBuilder.rangeEnd;
        this.serverTime = timestampRecordBuilder.serverTime;
    }

    @Override
    protected void fillFields(JSONObject target) throws JSONException {
        target.put("", this.rangeStart);
        target.put("", this.rangeEnd);
        target.put("", this.serverTime);
    }

    @Override
    protected void addFields(JSONObject target) {
    }
}
