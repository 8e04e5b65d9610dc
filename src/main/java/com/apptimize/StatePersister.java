package com.apptimize;

/** Something that writes its state to storage when asked. */
public interface StatePersister {
    void save();
}
