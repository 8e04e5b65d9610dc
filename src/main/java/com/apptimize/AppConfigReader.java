/*
 * Copies the app token from the manifest meta-data into the given config and returns that same
 * config. With no key configured, no meta-data, or no value under the key, the config comes back
 * unchanged.
 */
package com.apptimize;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the app's settings from its manifest meta-data.
 */
class AppConfigReader {
    private static final String TAG = AppConfigReader.class.getSimpleName();

    static AppConfig populate(Context context, AppConfig config) {
        if (Config.appTokenKey == null) {
            return config;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.getString(Config.appTokenKey) != null) {
                AppConfig._access$002(config, metaData.getString(Config.appTokenKey));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is logged, not thrown, and the config is returned as it was.
            Logger.warningWithThrowable(TAG, context.getPackageName(), e);
        }
        return config;
    }
}
