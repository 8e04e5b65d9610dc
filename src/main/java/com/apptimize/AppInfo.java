package com.apptimize;

import android.content.Context;

/**
 * The version of the host app, read once at setup.
 */
final class AppInfo {
    private static volatile String appVersion = "";

    private AppInfo() {
    }

    /** Reads the app's version name; the setup calls this first. */
    static void init(Context context) {
        String version = AppUtils.getVersionName(context);
        appVersion = version != null ? version : "";
    }

    /** The app's version name, or "" if it is not known (yet). */
    static String getAppVersion() {
        return appVersion;
    }
}
