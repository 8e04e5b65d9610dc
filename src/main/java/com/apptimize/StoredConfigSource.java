/*
 * Links a ConfigRepository's download settings to JSON. fetchCurrent serializes the owner's
 * current state, and setResult parses a returned object back into that state through StateParser.
 * The two strings used for the cache key and the log message are built once, when the class loads.
 */
package com.apptimize;

import org.json.JSONObject;

class StoredConfigSource extends ValueSource<JSONObject> {
    final ConfigRepository owner;

    StoredConfigSource(ConfigRepository arg) {
        owner = arg;
    }

    @Override
    public String getCacheKey() {
        return strings[0];
    }

    @Override
    public JSONObject fetchCurrent() {
        return owner.state.toJson();
    }

    @Override
    public void setResult(JSONObject result) {
        // A null result is logged. Unless RuntimeFlags.flowFlag is set, the method then returns
        // and the owner keeps its state.
        if(result == null) {
            Logger.info(ConfigRepository.logTag, strings[1]);
            
            if (!RuntimeFlags.flowFlag) {
                return;
            }
        }

        // Replaces the owner's state with a new immutable StoredConfig.
        owner.state = StateParser.parse(result);
    }

    private static final String[] strings;
    static {
        String[] decodedStrings = new String[2];
        int i = 0;
        for (String decoded : new String[] {
                "",
                "",
        }) {
            final char[] data = decoded.toCharArray();

            // each character is XORed with a key that cycles every five characters
            final int dataLen = data.length;
            int j = 0;
            while (j < dataLen) {
                int key;
                switch (j % 5) {
                    case 0:  key = 101; break;
                    case 1:  key = 75;  break;
                    case 2:  key = 56;  break;
                    case 3:  key = 124; break;
                    default: key = 22; break;
                }
                data[j] ^= key;
                j++;
            }
            String decodedString = new String(data).intern();
            // The result order follows the input order: index 0 is the cache key, index 1 is the
            // log message.
            decodedStrings[i++] = decodedString;
        }
        strings = decodedStrings;
    }
}
