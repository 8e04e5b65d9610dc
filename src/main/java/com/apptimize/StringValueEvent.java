/*
 * A MetricEvent that also carries a string value. writeJson stores that value under a fixed key,
 * and getEventType returns a fixed type string. Both strings come from a table decoded once at
 * class load.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class StringValueEvent extends MetricEvent {
    private final String value;

    public StringValueEvent(long timeStamp, double metricValue, String value) {
        super(timeStamp, metricValue);
        this.value = value;
    }

    @Override
    protected void writeJson(JSONObject jsonObject) throws JSONException {
        // JSONObject.put replaces any existing value under this key, and a null value removes the
        // key.
        jsonObject.put(strings[1], value);
    }

    /**
     * Entry 0 gives the event type and entry 1 the JSON key for the value.
     */
    private static final String[] strings = decode(new String[]{"", ""});

    // Strings are stored XOR-encoded with a repeating five-character key.
    private static String[] decode(String[] encoded) {
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int key;
                // The position modulo 5 picks the key, so position 8 uses the same key as position
                // 3.
                switch (j % 5) {
                    case 0:
                        key = 96;
                        break;
                    case 1:
                        key = 117;
                        break;
                    case 2:
                        key = 99;
                        break;
                    case 3:
                        key = 17;
                        break;
                    default:
                        key = 24;
                        break;
                }
                chars[j] = (char) (chars[j] ^ key);
            }
            // Interning lets equal decoded strings share one instance.
            decoded[i] = new String(chars).intern();
        }
        return decoded;
    }

    @Override
    protected String getEventType() {
        return strings[0];
    }

    public String getValue() {
        return value;
    }
}
