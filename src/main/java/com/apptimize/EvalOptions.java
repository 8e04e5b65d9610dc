package com.apptimize;

/**
 * Options of the environment: whether the SDK may keep its state on disk, and whether the app's start
 * waits for the first metadata to be processed.
 */
public class EvalOptions {
    private volatile boolean storageEnabled = true;
    private volatile boolean metaDataWaitEnabled = false;

    public boolean isStorageEnabled() {
        return storageEnabled;
    }

    public void setStorageEnabled(boolean storageEnabled) {
        this.storageEnabled = storageEnabled;
    }

    public boolean isMetaDataWaitEnabled() {
        return metaDataWaitEnabled;
    }

    public void setMetaDataWaitEnabled(boolean metaDataWaitEnabled) {
        this.metaDataWaitEnabled = metaDataWaitEnabled;
    }
}
