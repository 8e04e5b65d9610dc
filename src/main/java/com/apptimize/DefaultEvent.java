package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class DefaultEvent extends BaseEvent {

    private final String key;

    /**
     * Creates a new default event builder.
     */
    public static KeyedEventBuilder<?> createDefault() {
        return new DefaultEventBuilder(EventType.DEFAULT);
    }

    protected DefaultEvent(final KeyedEventBuilder<?> builder) {
        super(builder);
        this.key = builder.key;
    }

    @Override
    protected void fillFields(final JSONObject json) throws JSONException {
        json.put("", this.key);
    }
}
