package com.apptimize;

/**
 * Opaque flags: always false at run time.
 */
public class RuntimeFlags {
    static boolean flag;
    static boolean flowFlag;
    static boolean enabled;
}
