package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The latest records of past states that targeting can look back on, newest last, at most a fixed number.
 */
public class StateHistory {
    private final int limit;
    private final List<Map<String, Object>> history = new ArrayList<Map<String, Object>>();

    public StateHistory(int limit) {
        this.limit = limit;
    }

    public synchronized void add(Map<String, Object> record) {
        history.add(Collections.unmodifiableMap(record));
        while (history.size() > limit) {
            history.remove(0);
        }
    }

    public synchronized List<Map<String, Object>> getHistory() {
        return new ArrayList<Map<String, Object>>(history);
    }
}
