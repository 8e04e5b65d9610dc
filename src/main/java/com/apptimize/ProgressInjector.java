/*
 * Registers two integer properties of ProgressBar, progress and max, in the config store. Each is
 * converted with the Integer plain-value converter and reached through an accessor named after the
 * property.
 */
package com.apptimize;

import android.widget.ProgressBar;

/** The progress and maximum of progress bars. */
public class ProgressInjector {

    public static void inject(ConfigStore configStore) {
        configStore.add(ValueKey.create("progress", PropertyKind.INTEGER, PlainValueConverter.forType(Integer.class),
                MethodAccessor.<Integer, ProgressBar>of(ProgressBar.class, int.class, "progress")));
        configStore.add(ValueKey.create("max", PropertyKind.INTEGER, PlainValueConverter.forType(Integer.class),
                MethodAccessor.<Integer, ProgressBar>of(ProgressBar.class, int.class, "max")));
    }
}
