package com.apptimize;

import java.util.Map;

/**
 * Told when the user takes part in a variant and when an event or metric is recorded.
 */
public interface ParticipationListener {
    void onParticipated(long variantId);

    void onEvent(String name, EventType type, Map<String, Object> attributes);
}
