/*
 * Base for events serialised to JSON. Builder-populated common fields are fixed at construction,
 * and subclasses add their own through fillFields. toJson writes the full record with timing,
 * process, sequence, properties and session details. toSummaryJson writes only the type key plus
 * whatever addFields adds. The static read helpers pull single values back out of a stored event
 * object, and removeFields strips one key from each event in a list.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseEvent {
    private static final String TAG = BaseEvent.class.getSimpleName();
    private static final String[] STRINGS;

    static {
        final String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            STRINGS[index] = decode(encoded[index]);
        }
    }

    private final String sessionId;
    private final Map<String, Object> properties;
    public final EventType type;
    /**
     * Ordering value written by toJson and read back with readSequence.
     */
    private final long sequence;
    public final long timestamp;
    private final long elapsedTime;
    private final long processId;
    private final long trackerStart;

    // Decodes a string stored XOR-encoded with a five-step rotating key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 97;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public static long readSequence(JSONObject ev) throws JSONException {
        // getLong throws JSONException when the key is absent or not numeric, so callers must
        // handle malformed stored events.
        return ev.getLong(STRINGS[13]);
    }

    static long readTimestamp(JSONObject ev) throws JSONException {
        return ev.getLong(STRINGS[8]);
    }

    static Map<String, Object> readProperties(JSONObject ev) {
        // A missing or non-object properties entry yields a new empty mutable map instead of null.
        JSONObject props = ev.optJSONObject(STRINGS[10]);
        if (props != null) {
            return JsonUtils.toMap(props);
        } else {
            return new HashMap<String, Object>();
        }
    }

    public static String readSessionId(JSONObject ev) {
        // optString gives an empty string for a missing key, so both absent and empty ids come
        // back as null, mirroring toJson, which omits empty ids.
        String name = ev.optString(STRINGS[11]);
        return (name == null || name.length() == 0) ? null : name;
    }

    protected abstract void fillFields(JSONObject json) throws JSONException;

    /**
     * By default this delegates to fillFields; a subclass can override it so that the summary
     * carries a different field set from the full JSON.
     */
    protected void addFields(JSONObject json) throws JSONException {
        fillFields(json);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(STRINGS[2], timestamp);
        json.put(STRINGS[4], elapsedTime);
        json.put(STRINGS[7], trackerStart);
        json.put(STRINGS[5], processId);
        json.put(STRINGS[3], sequence);
        // Properties are copied into a fresh JSON object rather than writing the unmodifiable map
        // itself.
        json.put(STRINGS[0], new JSONObject(properties));
        json.put(STRINGS[6], type.getKey());
        if (null != sessionId && sessionId.length() > 0) json.put(STRINGS[1], sessionId);
        // Subclass fields are written last, so a subclass key equal to a base key replaces the
        // base value.
        fillFields(json);
        return json;
    }

    public JSONObject toSummaryJson() throws JSONException {
        final JSONObject json = new JSONObject();

        json.put(STRINGS[12], type.getKey());
        addFields(json);
        return json;
    }

    protected BaseEvent(final EventBuilder<?, ?> builder) {
        this.type = builder.type;
        this.sessionId = builder.sessionId;
        this.timestamp = builder.timestamp;
        this.elapsedTime = builder.elapsedTime;
        this.trackerStart = builder.trackerStart;
        this.processId = builder.processId;
        this.sequence = builder.sequence;
        // Copying the builder's map and wrapping it as unmodifiable keeps later builder changes
        // out of the event and blocks changes through it.
        this.properties = Collections.unmodifiableMap(new HashMap<String, Object>(builder.properties));
    }

    public static boolean flag;
    public static void removeFields(List<JSONObject> jevs) {
        boolean frag = flag;
        for (JSONObject jev : jevs) {
            // Removing a key that is not present leaves that event object unchanged.
            jev.remove(STRINGS[9]);
            if (frag) {
                break;
            }
        }
    }
}
