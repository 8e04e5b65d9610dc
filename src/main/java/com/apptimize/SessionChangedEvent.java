/*
 * Event that copies a key from its builder when it is built and writes that key into its JSON in
 * fillFields. createDefault starts a builder of type DEFAULT.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class SessionChangedEvent extends BaseEvent {

    private final String key;

    /**
     * Creates a new session-changed event builder.
     */
    public static SessionChangedEventBuilder<?> createDefault() {
        return new DefaultSessionChangedEventBuilder(EventType.DEFAULT);
    }

    protected SessionChangedEvent(final SessionChangedEventBuilder<?> builder) {
        super(builder);
        this.key = builder.key;
    }

    @Override
    protected void fillFields(final JSONObject json) throws JSONException {
        json.put("", this.key);
    }
}
