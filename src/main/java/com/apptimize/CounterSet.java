/*
 * Keeps a map of named double counters together with a count, and converts both to and from a JSON
 * object. Instances come only from create or fromJson. increment and reset change the count, while
 * addValue and setValue change the map only when the count is nonzero, so a fresh set ignores
 * values until increment or reset is called. Every instance method synchronises on the instance.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CounterSet {
    private static final String TAG = CounterSet.class.getSimpleName();
    /**
     * Maps each counter name to its summed value (addValue) or its last set value (setValue).
     */
    private final HashMap<String, Double> counters = new HashMap<>();
    /**
     * Starts at zero, which makes addValue and setValue skip; fromJson restores it from the stored
     * value.
     */
    private long count = 0;

    private CounterSet() { }

    public static CounterSet create() {
        return new CounterSet();
    }

    /**
     * Throws JSONException if either key is missing or a counter value is not numeric; each key of
     * the nested object becomes a counter.
     */
    public static CounterSet fromJson(JSONObject jsonOb) throws JSONException {
        CounterSet counterSet = new CounterSet();

        counterSet.count = jsonOb.getLong(Keys.COUNT);
        JSONObject counterObj = jsonOb.getJSONObject(Keys.COUNTERS);
        Iterator<?> keys = counterObj.keys();
        while (keys.hasNext()) {
            String name = (String)keys.next();
            counterSet.counters.put(name, counterObj.getDouble(name));
        }
        return counterSet;
    }

    synchronized public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(Keys.COUNTERS, new JSONObject(counters));
        json.put(Keys.COUNT, count);
        return json;
    }

    synchronized void increment() { ++count; }
    /**
     * Sets the count to 1, not 0, so values are still accepted after a reset; the counter map is
     * left as it is.
     */
    synchronized void reset() { count = 1; }

    synchronized void addValue(String name, double value) {
        if (count == 0) {
            Logger.debugAlways(TAG, Keys.ADD_SKIPPED_MESSAGE);
            return;
        }
        Logger.verboseAlways(TAG, Keys.ADD_MESSAGE);
        // A missing name starts at the given value, otherwise the value is added; for example
        // adding 2.5 and then 1.5 stores 4.0.
        Double previousValue = counters.get(name);
        if (previousValue == null) {
            counters.put(name, value);
            return;
        }
        counters.put(name, value + previousValue);
    }

    synchronized void setValue(String name, double value) {
        if (count == 0) {
            Logger.debugAlways(TAG, Keys.SET_SKIPPED_MESSAGE);
            return;
        }
        Logger.verboseAlways(TAG, Keys.SET_MESSAGE);
        counters.put(name, value);
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(String s) {
        // Each character is XORed with one of five fixed values picked by its index modulo 5, so
        // the pattern repeats every five characters; the result is interned.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static class Keys {
        private static final String COUNT = decode("");
        private static final String COUNTERS = decode("");
        private static final String SET_MESSAGE = decode("");
        private static final String SET_SKIPPED_MESSAGE = decode("");
        private static final String ADD_SKIPPED_MESSAGE = decode("");
        private static final String ADD_MESSAGE = decode("");
    }
}
