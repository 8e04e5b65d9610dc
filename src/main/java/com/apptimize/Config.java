package com.apptimize;

/**
 * Build-time settings of the SDK. All are off, and the URL template and token key unset, unless a build sets them.
 */
public class Config {
    static boolean VALIDATION_ENABLED;
    static boolean debugMode;
    static boolean enabled;
    static boolean useConfigStore;
    static boolean logEnabled;
    static String urlTemplate;
    /** Name of the application meta-data entry that holds the app's token. */
    static String appTokenKey;
}
