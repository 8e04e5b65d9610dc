package com.apptimize;

import android.widget.AbsSeekBar;

/** The step of seek bars moved with the keys. */
public class SeekBarInjector {

    public static void inject(ConfigStore configStore) {
        configStore.add(ValueKey.create("keyProgressIncrement", PropertyKind.INTEGER, PlainValueConverter.forType(Integer.class),
                MethodAccessor.<Integer, AbsSeekBar>of(AbsSeekBar.class, int.class, "keyProgressIncrement")));
    }
}
