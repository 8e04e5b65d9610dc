package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The record of a wall-clock jump backwards. Its own clocks are those of the event that showed
 * the jump; the range runs from the time the queue expected next to that event's time.
 */
class GapEvent extends BaseEvent {
    static final String RANGE_START_KEY = "rangeStart";
    static final String RANGE_END_KEY = "rangeEnd";

    private final long rangeStart;
    private final long rangeEnd;

    public static GapEventBuilder create() {
        return new GapEventBuilder(EventType.GAP);
    }

    protected GapEvent(GapEventBuilder builder) {
        super(builder);
        this.rangeStart = builder.rangeStart;
        this.rangeEnd = builder.rangeEnd;
    }

    @Override
    protected void fillFields(JSONObject target) throws JSONException {
        target.put(RANGE_START_KEY, rangeStart);
        target.put(RANGE_END_KEY, rangeEnd);
    }
}
