/*
 * Registers two view properties. The first is a TabHost's current tab, an integer reached through
 * MethodAccessor. The second is a TabWidget's divider drawable, converted by a serializer built on
 * the image cache's drawable resolver and accessed through Divider.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.lang.reflect.Method;

/** The current tab of tab hosts, and the divider image of tab widgets (from the image cache). */
public class TabInjector {

    public static void inject(ConfigStore configStore, ImageCache imageCache) {
        configStore.add(ValueKey.create("currentTab", PropertyKind.INTEGER, PlainValueConverter.forType(Integer.class),
                MethodAccessor.<Integer, TabHost>of(TabHost.class, int.class, "currentTab")));
        configStore.add(ValueKey.create("dividerDrawable", PropertyKind.DRAWABLE,
                SerializerFactory.create(imageCache.createDrawableResolver()), new Divider()));
    }

    /**
     * Accessor that calls the TabWidget's divider setter and getter directly.
     */
    private static class Divider implements PropertyAccessor<Drawable, TabWidget> {
        @Override
        public Class<TabWidget> getViewClass() {
            return TabWidget.class;
        }

        @Override
        public Method getAccessMethod() throws NoSuchMethodException {
            // Throws NoSuchMethodException when the platform's TabWidget has no such setter.
            return TabWidget.class.getMethod("setDividerDrawable", Drawable.class);
        }

        @Override
        public void setValue(TabWidget element, Drawable value) {
            element.setDividerDrawable(value);
        }

        @Override
        public Drawable getValue(TabWidget element) {
            return element.getDividerDrawable();
        }
    }
}
