package com.apptimize;

/**
 * Target of the hook self-test: setFlag calls a(String), which the hook manager hooks.
 */
class FeatureFlags {
    static String flag;

    static void a(String value) {
        flag = value;
    }

    static void setFlag(String value) {
        a(value);
    }
}
