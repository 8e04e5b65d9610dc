/*
 * Registers three properties that apply to every View with the config store: visibility, alpha and
 * elevation. Each pairs a name and value kind with a converter and an accessor that reads and
 * writes the property. Visibility and alpha use MethodAccessor. Elevation has its own accessor so
 * that its values are exchanged in dp while the view itself holds pixels.
 */
package com.apptimize;

import android.content.res.Resources;
import android.view.View;

import java.lang.reflect.Method;

/** Properties of all views: visibility, alpha, and elevation in dp (converted with the display density). */
public class ViewInjector {

    public static void inject(ConfigStore configStore, Resources resources) {
        configStore.add(ValueKey.create("visibility", PropertyKind.INTEGER, PlainValueConverter.forType(Integer.class),
                MethodAccessor.<Integer, View>of(View.class, int.class, "visibility")));
        configStore.add(ValueKey.create("alpha", PropertyKind.FLOAT, PlainValueConverter.forType(Float.class),
                MethodAccessor.<Float, View>of(View.class, float.class, "alpha")));
        // The density is read once here and stays fixed in the accessor.
        configStore.add(ValueKey.create("elevation", PropertyKind.FLOAT, PlainValueConverter.forType(Float.class),
                new Elevation(resources.getDisplayMetrics().density)));
    }

    private static class Elevation implements PropertyAccessor<Float, View> {
        private final float density;

        Elevation(float density) {
            this.density = density;
        }

        @Override
        public Class<View> getViewClass() {
            return View.class;
        }

        @Override
        public Method getAccessMethod() throws NoSuchMethodException {
            return View.class.getMethod("setElevation", float.class);
        }

        @Override
        public void setValue(View element, Float dp) {
            // Multiplying by the density turns dp into pixels: 4 dp at density 2.0 sets 8 px.
            // getValue divides by the same density, so 8 px reads back as 4 dp.
            element.setElevation(dp * density);
        }

        @Override
        public Float getValue(View element) {
            return element.getElevation() / density;
        }
    }
}
