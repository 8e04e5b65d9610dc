package com.apptimize;

/**
 * Target of the hook self-test: setValue calls a(String), which the hook manager hooks.
 */
class HookTestTarget {
    static String lastValue;

    static void a(String value) {
        lastValue = value;
    }

    static void setValue(String value) {
        a(value);
    }
}
