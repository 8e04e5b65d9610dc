package com.apptimize;

/**
 * Told when the experiments that apply have changed.
 */
public interface ExperimentChangeListener {
    void notifyChanged();
}
