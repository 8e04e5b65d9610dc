/*
 * Extends ElementState, built from JSON, to serialize a boolean flag. writeJson adds one fixed
 * key/value pair after the base fields. appendToArray puts the flag value into an array held under
 * a key of a root object. isPresent tests whether a given JSON object holds the flag's key. All
 * keys come from a string table decoded once when the class loads.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BooleanFlagRecord extends ElementState {
    /**
     * Decoded once at class load; each method below reads its entry by a fixed index.
     */
    private static final String[] strings = decode(new String[]{"", "", "", "", "", "", ""});

    // Strings are stored XOR-encoded with a repeating five-character key.
    private static String[] decode(String[] encoded) {
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int key;
                // The position modulo 5 picks the key, so position 7 uses the same key as position
                // 2, and applying the routine twice gives back the input.
                switch (j % 5) {
                    case 0:
                        key = 86;
                        break;
                    case 1:
                        key = 60;
                        break;
                    case 2:
                        key = 27;
                        break;
                    case 3:
                        key = 52;
                        break;
                    default:
                        key = 28;
                        break;
                }
                chars[j] = (char) (chars[j] ^ key);
            }
            // Interning lets equal decoded strings share one instance.
            decoded[i] = new String(chars).intern();
        }
        return decoded;
    }

    public BooleanFlagRecord(JSONObject jsonInput) {
        super(jsonInput);
    }

    @Override
    public void writeJson(JSONObject jsonObject) throws JSONException {
        super.writeJson(jsonObject);
        // Base fields are written first, so this put replaces any value the base wrote under the
        // same key.
        jsonObject.put(strings[2], strings[3]);
    }

    @Override
    public void appendToArray(JSONObject root) throws JSONException {
        // Reuse the existing array if there is one
        JSONArray flags = null;
        if (root.has(strings[6])) {
            flags = root.getJSONArray(strings[5]);
        }
        // A fresh array is created and attached when none was found, or whenever ElementState.flag
        // is set, in which case any earlier array under that key is replaced.
        if (flags == null || ElementState.flag) {
            // Otherwise create and attach a new one
            flags = new JSONArray();
            root.put(strings[4], flags);
        }

        // With a null flag name nothing is appended, but the array has still been created and
        // attached if it was missing.
        if (getFlagName() != null) {
            flags.put((getFlagValue()));
        }
    }

    public String toString() {
        return super.toString() + strings[0];
    }

    public static boolean isPresent(JSONObject booleanFlags) {
        // opt returns null for a missing key rather than throwing, so this gives false for a null
        // object or an absent key; a key mapped to JSONObject.NULL still counts as present.
        return ((booleanFlags) != null) && (((booleanFlags.opt(strings[1]))) != null);
    }
}
