/*
 * Registers with the config store an integer "dividerHeight" property of ListView, which
 * MethodAccessor reaches through setDividerHeight and getDividerHeight, or isDividerHeight if
 * there is no such getter.
 */
package com.apptimize;

import android.widget.ListView;

/** The divider height of list views. */
public class ListInjector {

    public static void inject(ConfigStore configStore) {
        configStore.add(ValueKey.create("dividerHeight", PropertyKind.INTEGER, PlainValueConverter.forType(Integer.class),
                MethodAccessor.<Integer, ListView>of(ListView.class, int.class, "dividerHeight")));
    }
}
