/*
 * Registers with a ConfigStore an integer property, imageAlpha, whose ImageAlpha accessor gives
 * the ImageView class and the reflected setter, and reads and writes the image alpha of each view.
 */
package com.apptimize;

import android.widget.ImageView;

import java.lang.reflect.Method;

/** The alpha (0-255) of the image of image views. */
public class ImageInjector {

    public static void inject(ConfigStore configStore) {
        configStore.add(ValueKey.create("imageAlpha", PropertyKind.INTEGER, PlainValueConverter.forType(Integer.class), new ImageAlpha()));
    }

    private static class ImageAlpha implements PropertyAccessor<Integer, ImageView> {
        @Override
        public Class<ImageView> getViewClass() {
            return ImageView.class;
        }

        @Override
        public Method getAccessMethod() throws NoSuchMethodException {
            // Looked up by name with a primitive int parameter; throws NoSuchMethodException where
            // ImageView lacks it.
            return ImageView.class.getMethod("setImageAlpha", int.class);
        }

        @Override
        public void setValue(ImageView element, Integer value) {
            // The Integer is unboxed here, so a null value throws.
            element.setImageAlpha(value);
        }

        @Override
        public Integer getValue(ImageView element) {
            return element.getImageAlpha();
        }
    }
}
