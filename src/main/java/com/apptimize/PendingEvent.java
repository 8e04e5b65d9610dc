package com.apptimize;

class PendingEvent {
    String name;
    long timestamp;
    final ConfigStore2 configStore2;

    private PendingEvent(ConfigStore2 configStore2) {
        this.configStore2 = configStore2;
    }
}
