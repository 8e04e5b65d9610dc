/*
 * An immutable set of values: device id, four times, event include and exclude lists, tags, labels
 * and a string property map. Equality and hashing cover all nine fields, so Store.save drops a
 * save whose settings equal the current ones and does not notify listeners.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Immutable stored settings. Built and merged by {@link ConfigBuilder}; a null field means
 * "not set" when merging.
 */
public class StoreSettings {
    /**
     * The four numeric fields are null and every collection is empty, so code reading the
     * defaults' lists or map needs no null check.
     */
    public static final StoreSettings DEFAULT = new StoreSettings(null, null, null, null,
            Collections.<String>emptyList(), Collections.<String>emptyList(),
            Collections.<String>emptyList(), Collections.<String>emptyList(),
            Collections.<String, String>emptyMap());

    final Long deviceId;
    final Long lastSeenTime;
    final Long startTime;
    final Long endTime;
    final List<String> excludedEvents;
    final List<String> includedEvents;
    final List<String> tags;
    final List<String> labels;
    final Map<String, String> properties;

    /**
     * The collections are stored as given, not copied, so an instance stays unchanged only while
     * callers leave those lists and the map alone.
     */
    public StoreSettings(Long deviceId, Long lastSeenTime, Long startTime, Long endTime,
                     List<String> excludedEvents, List<String> includedEvents,
                     List<String> tags, List<String> labels, Map<String, String> properties) {
        this.deviceId = deviceId;
        this.lastSeenTime = lastSeenTime;
        this.startTime = startTime;
        this.endTime = endTime;
        this.excludedEvents = excludedEvents;
        this.includedEvents = includedEvents;
        this.tags = tags;
        this.labels = labels;
        this.properties = properties;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StoreSettings)) {
            return false;
        }
        StoreSettings that = (StoreSettings) o;
        // Objects.equals treats two nulls as equal, so two unset fields match. Lists compare in
        // order, so a list of a then b does not equal one of b then a.
        return Objects.equals(deviceId, that.deviceId)
                && Objects.equals(lastSeenTime, that.lastSeenTime)
                && Objects.equals(startTime, that.startTime)
                && Objects.equals(endTime, that.endTime)
                && Objects.equals(excludedEvents, that.excludedEvents)
                && Objects.equals(includedEvents, that.includedEvents)
                && Objects.equals(tags, that.tags)
                && Objects.equals(labels, that.labels)
                && Objects.equals(properties, that.properties);
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields equals compares, so equal settings always get equal hash
        // codes.
        return Objects.hash(deviceId, lastSeenTime, startTime, endTime,
                excludedEvents, includedEvents, tags, labels, properties);
    }
}
