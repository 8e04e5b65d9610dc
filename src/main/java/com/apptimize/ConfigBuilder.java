/*
 * Builds StoreSettings from a mutable set of the same nine fields. It starts from a given settings
 * object or StoreSettings.DEFAULT, layers further settings on top with merge, can add one entry to
 * the properties map with putProperty, and produces a new StoreSettings with build. Each of these
 * returns this so calls can be chained, and the later a merge runs, the higher its precedence.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigBuilder {
    /**
     * Map key under which putProperty stores its value, computed once in the static block below.
     */
    private static final String propertyKey;

    static {
        // Each character is XORed with one of five keys chosen by its position modulo 5, one
        // character per pass of the outer loop, and the result is interned into propertyKey once
        // every position has been handled.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int pos = 0;
        int limit = length;
        char[] buffer = chars;
        int phase;
        if (length == 1) {
            phase = 0;
        } else {
            phase = 1;
        }
        while (true) {
            if (phase == 0) {
                char[] work = buffer;
                int slot = pos;
                while (true) {
                    char c = work[slot];
                    int key;
                    switch (pos % 5) {
                        case 0:
                            key = 116;
                            break;
                        case 1:
                            key = 98;
                            break;
                        case 2:
                            key = 47;
                            break;
                        case 3:
                            key = 109;
                            break;
                        default:
                            key = 76;
                            break;
                    }
                    work[slot] = (char) (c ^ key);
                    pos++;
                    if (limit != 0) {
                        break;
                    }
                    work = buffer;
                    slot = limit;
                }
                phase = 1;
                continue;
            }
            if (limit <= pos) {
                propertyKey = new String(buffer).intern();
                break;
            }
            phase = 0;
        }
    }

    private Long deviceId;
    private Long lastSeenTime;
    private Long startTime;
    private Long endTime;
    private List<String> excludedEvents;
    private List<String> includedEvents;
    private List<String> tags;
    private List<String> labels;
    private Map<String, String> properties;

    // Create an identical copy of the original.
    public ConfigBuilder(StoreSettings original) {
        // The fields take the same references as the original, so its lists and map are shared
        // until merge or putProperty replaces them.
        deviceId = original.deviceId;
        lastSeenTime = original.lastSeenTime;
        startTime = original.startTime;
        endTime = original.endTime;
        excludedEvents = original.excludedEvents;
        includedEvents = original.includedEvents;
        tags = original.tags;
        labels = original.labels;
        properties = original.properties;
    }

    public static ConfigBuilder createDefault() {
        return new ConfigBuilder(StoreSettings.DEFAULT);
    }

    // Return this after merging in changes from 'source'.
    // These changes are hierarchical; lists are replaced, not appended.
    public ConfigBuilder merge(StoreSettings source) {
        // A null source leaves every field unchanged.
        if (source == null) {
            return this;
        }
        // Use this.foo as default and override with non-null values
        if (source.deviceId != null) {
            deviceId = source.deviceId;
        }
        if (source.lastSeenTime != null) {
            lastSeenTime = source.lastSeenTime;
        }
        if (source.startTime != null) {
            startTime = source.startTime;
        }
        if (source.endTime != null) {
            endTime = source.endTime;
        }
        // Lists are swapped whole: with tags [a] here and [b] in the source the result is [b],
        // while a null source list keeps [a].
        if (source.excludedEvents != null) {
            excludedEvents = source.excludedEvents;
        }
        if (source.includedEvents != null) {
            includedEvents = source.includedEvents;
        }
        if (source.tags != null) {
            tags = source.tags;
        }
        if (source.labels != null) {
            labels = source.labels;
        }
        if (source.properties != null) {
            properties = source.properties;
        }

        return this;
    }

    public ConfigBuilder putProperty(String value) {
        // A null value adds nothing. The current map must be non-null because the HashMap copy
        // constructor throws on null; writing to a fresh copy leaves any map shared with the
        // original StoreSettings untouched.
        if (value != null) {
            // Replace the properties map with a shallow copy.
            Map<String, String> newProperties = new HashMap<String, String>(properties);
            newProperties.put(propertyKey, value);
            properties = newProperties;
        }

        return this;
    }

    public StoreSettings build() {
        // The built settings take the builder's current references, so the lists and the map are
        // shared between the builder and its result.
        return new StoreSettings(deviceId, lastSeenTime, startTime, endTime,
                excludedEvents, includedEvents, tags, labels, properties);
    }
}
