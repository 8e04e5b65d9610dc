/*
 * Registers the on and off labels of Switch as string properties in the config store. Each is
 * reached by name through MethodAccessor and converted as a plain CharSequence.
 */
package com.apptimize;

import android.widget.Switch;

/** The on and off labels of switches. */
public class SwitchInjector {

    public static void inject(ConfigStore configStore) {
        configStore.add(ValueKey.create("textOn", PropertyKind.STRING, PlainValueConverter.forType(CharSequence.class),
                MethodAccessor.<CharSequence, Switch>of(Switch.class, CharSequence.class, "textOn")));
        configStore.add(ValueKey.create("textOff", PropertyKind.STRING, PlainValueConverter.forType(CharSequence.class),
                MethodAccessor.<CharSequence, Switch>of(Switch.class, CharSequence.class, "textOff")));
    }
}
