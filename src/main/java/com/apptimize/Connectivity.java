package com.apptimize;

/**
 * Whether network requests may be made. The app can switch the SDK to offline mode; while
 * offline, requests are skipped.
 */
public class Connectivity {
    private volatile boolean offline;

    public Connectivity(boolean offline) {
        this.offline = offline;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }
}
