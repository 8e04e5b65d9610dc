/*
 * Registers two drawable-valued properties with the config store, "image" for image views and
 * "background" for any view. Both share one serializer factory built on the image cache's drawable
 * resolver, so their values name images of that cache.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Method;

/**
 * Image properties, whose values are images of the {@link ImageCache}: the drawable of image
 * views and the background of all views.
 */
public class DrawableInjector {

    public static void inject(ConfigStore configStore, Resources resources, ImageCache imageCache) {
        // One factory serves both keys, so both resolve values the same way.
        final SerializerFactory images = SerializerFactory.create(imageCache.createDrawableResolver());
        configStore.add(ValueKey.create("image", PropertyKind.DRAWABLE, images, new ImageDrawable()));
        // The accessor is typed on View, so this property applies to every view class.
        configStore.add(ValueKey.create("background", PropertyKind.DRAWABLE, images,
                MethodAccessor.<Drawable, View>of(View.class, Drawable.class, "background")));
    }

    /**
     * Reads and writes the drawable of an image view directly.
     */
    private static class ImageDrawable implements PropertyAccessor<Drawable, ImageView> {
        @Override
        public Class<ImageView> getViewClass() {
            return ImageView.class;
        }

        @Override
        public Method getAccessMethod() throws NoSuchMethodException {
            // Returns the setter, not a getter, as the method tied to this property.
            return ImageView.class.getMethod("setImageDrawable", Drawable.class);
        }

        @Override
        public void setValue(ImageView element, Drawable value) {
            element.setImageDrawable(value);
        }

        @Override
        public Drawable getValue(ImageView element) {
            return element.getDrawable();
        }
    }
}
