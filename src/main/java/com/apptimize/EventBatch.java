package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The per-variant instance states of one moment: the current ones by variant id, the ended ones that
 * still have to be sent, the metric values counted per enrolled variant, and the time of the last change.
 */
public class EventBatch {
    private final Map<Long, InstanceState> eventsById;
    private final List<Object> events;
    private final Map<Long, Map<String, Double>> metrics;
    private final long timestamp;

    public EventBatch(Map<Long, InstanceState> eventsById, List<Object> events, long timestamp) {
        this(eventsById, events, new HashMap<Long, Map<String, Double>>(), timestamp);
    }

    public EventBatch(Map<Long, InstanceState> eventsById, List<Object> events, Map<Long, Map<String, Double>> metrics, long timestamp) {
        this.eventsById = Collections.unmodifiableMap(new HashMap<Long, InstanceState>(eventsById));
        this.events = Collections.unmodifiableList(new ArrayList<Object>(events));
        Map<Long, Map<String, Double>> copy = new HashMap<Long, Map<String, Double>>();
        for (Map.Entry<Long, Map<String, Double>> entry : metrics.entrySet()) {
            copy.put(entry.getKey(), Collections.unmodifiableMap(new HashMap<String, Double>(entry.getValue())));
        }
        this.metrics = Collections.unmodifiableMap(copy);
        this.timestamp = timestamp;
    }

    public Map<Long, InstanceState> getEventsById() {
        return eventsById;
    }

    public List<Object> getEvents() {
        return events;
    }

    public Map<Long, Map<String, Double>> getMetrics() {
        return metrics;
    }

    public long timestamp() {
        return timestamp;
    }
}
