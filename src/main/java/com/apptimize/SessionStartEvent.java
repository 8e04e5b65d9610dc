/*
 * Copies the new session id from its builder when it is built; create starts a builder of type
 * SESSION_START.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** The last record of a session: it names the session that comes next. */
class SessionStartEvent extends BaseEvent {
    static final String NEW_SESSION_ID_KEY = "newSessionId";

    private final String newSessionId;

    public static SessionStartEventBuilder create() {
        return new SessionStartEventBuilder(EventType.SESSION_START);
    }

    protected SessionStartEvent(SessionStartEventBuilder builder) {
        super(builder);
        this.newSessionId = builder.newSessionId;
    }

    @Override
    protected void fillFields(JSONObject target) throws JSONException {
        // If the id is null, org.json's put removes the key, so the record leaves out the field.
        target.put(NEW_SESSION_ID_KEY, newSessionId);
    }
}
