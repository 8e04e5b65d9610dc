package com.apptimize;

/**
 * Defaults compiled into the SDK.
 */
final class SdkDefaults {
    /**
     * The app key to fetch the configuration for when the properties name none. None is
     * compiled in: the keys then come from the stored configuration.
     */
    static final String API_KEY = null;

    private SdkDefaults() {
    }
}
