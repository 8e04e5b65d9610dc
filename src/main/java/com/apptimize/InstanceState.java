package com.apptimize;

/**
 * The state of a variant the device is placed in: since when, and when it was last found to apply.
 */
public class InstanceState {
    private final long variantId;
    private final long firstSeen;
    private final long lastSeen;

    InstanceState(long variantId, long firstSeen, long lastSeen) {
        this.variantId = variantId;
        this.firstSeen = firstSeen;
        this.lastSeen = lastSeen;
    }

    /** The variant applies for the first time now. */
    static InstanceState create(InstanceValues values) {
        long now = System.currentTimeMillis();
        return new InstanceState(values.getId(), now, now);
    }

    /** The variant still applies: keeps the time it first applied. */
    static InstanceState merge(InstanceValues values, InstanceState previous) {
        return new InstanceState(values.getId(), previous.firstSeen, System.currentTimeMillis());
    }
}
