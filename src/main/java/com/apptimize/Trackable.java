package com.apptimize;

public interface Trackable {
    Snapshot getSnapshot();

    Metadata getMetadata();

    void reset();
}
