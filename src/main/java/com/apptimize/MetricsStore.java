package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The state the results are made of: the per-variant instance states, the ended ones not yet sent, and
 * the metric values counted for each variant the user is enrolled in. Every change moves its timestamp on.
 */
public class MetricsStore {
    private final TaskRunner clock;
    private Map<Long, InstanceState> instances = new HashMap<Long, InstanceState>();
    private List<Object> ended = new ArrayList<Object>();
    private final Map<Long, Map<String, Double>> metrics = new HashMap<Long, Map<String, Double>>();
    private long timestamp = 0L;
    private long lastSent = -1L;
    private boolean shutdown = false;

    public MetricsStore(TaskRunner clock) {
        this.clock = clock;
    }

    public synchronized EventBatch currentBatch() {
        return new EventBatch(instances, ended, metrics, timestamp);
    }

    /** The time of the last change that was sent, or -1 if nothing was sent yet. */
    public synchronized long lastSentTimestamp() {
        return lastSent;
    }

    public synchronized void applyBatch(Map<Long, InstanceState> current, List<Object> endedStates) {
        if (shutdown) {
            return;
        }
        instances = new HashMap<Long, InstanceState>(current);
        ended = new ArrayList<Object>(endedStates);
        metrics.keySet().retainAll(current.keySet());
        touch();
    }

    public synchronized void markEnrolled(long variantId) {
        if (shutdown || metrics.containsKey(variantId)) {
            return;
        }
        metrics.put(variantId, new HashMap<String, Double>());
        touch();
    }

    /** Adds a value to a metric of every enrolled variant. */
    public synchronized void incrementMetric(String name, double value) {
        if (shutdown) {
            return;
        }
        for (Map<String, Double> values : metrics.values()) {
            Double current = values.get(name);
            values.put(name, (current == null ? 0.0 : current.doubleValue()) + value);
        }
        touch();
    }

    /** Sets a metric of every enrolled variant. */
    public synchronized void setMetric(String name, double value) {
        if (shutdown) {
            return;
        }
        for (Map<String, Double> values : metrics.values()) {
            values.put(name, value);
        }
        touch();
    }

    /** The batch was sent: its ended states need not be sent again. */
    public synchronized void markSent(EventBatch batch) {
        lastSent = Math.max(lastSent, batch.timestamp());
        ended.removeAll(batch.getEvents());
    }

    public synchronized void shutdown() {
        shutdown = true;
    }

    private void touch() {
        timestamp = Math.max(clock.now(), timestamp + 1);
    }
}
