package com.apptimize;

import java.util.Map;

/**
 * Reports the experiments the user takes part in and the events tracked to the dashboard.
 */
class DashboardRunListener implements ParticipationListener {
    private final ApptimizeMessageChannel channel;

    DashboardRunListener(ApptimizeMessageChannel channel) {
        this.channel = channel;
    }

    @Override
    public void onParticipated(long variantId) {
        channel.reportParticipation(variantId);
    }

    @Override
    public void onEvent(String name, EventType type, Map<String, Object> attributes) {
        channel.reportEvent(name, type, attributes);
    }
}
