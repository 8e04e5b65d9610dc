package com.apptimize;

import android.os.Build;

/**
 * Facts about the device: the name sent with requests, and the Android release checks used
 * to pick the method-hook libraries.
 */
public class DeviceInfo {
    /** Device name sent in the user agent of requests. */
    final String name;

    /**
     * @param name device name from the options; the build model is used when it is null
     */
    public DeviceInfo(String name) {
        this.name = name != null ? name : Build.MODEL;
    }

    /** Releases before Marshmallow. */
    static boolean isPrimaryRelease() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /** Lollipop 5.1 needs an extra library besides the main one. */
    static boolean needsPrimaryExtra() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /** Marshmallow and later. */
    static boolean isSecondaryRelease() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** Nougat and later need an extra library besides the main one. */
    static boolean needsSecondaryExtra() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /** Manufacturer, model and release, for log messages. */
    static String describe() {
        return Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE
                + " (" + Build.VERSION.SDK_INT + ")";
    }
}
