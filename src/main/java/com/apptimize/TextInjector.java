/*
 * Registers the text, text color and text size properties of text views with a config store. Each
 * one is a value key that pairs a JSON converter with an accessor that reads and writes the view.
 * The text uses a generic method accessor, while color and size use the two nested accessors.
 */
package com.apptimize;

import android.util.TypedValue;
import android.widget.TextView;

import java.lang.reflect.Method;

/** Text properties of text views: the text, its color and its size (in pixels). */
public class TextInjector {

    public static void inject(ConfigStore configStore) {
        configStore.add(ValueKey.create("text", PropertyKind.STRING, PlainValueConverter.forType(CharSequence.class),
                MethodAccessor.<CharSequence, TextView>of(TextView.class, CharSequence.class, "text")));
        configStore.add(ValueKey.create("textColor", PropertyKind.COLOR, new ColorValueType(), new TextColor()));
        configStore.add(ValueKey.create("textSize", PropertyKind.FLOAT, PlainValueConverter.forType(Float.class), new TextSize()));
    }

    private static class TextColor implements PropertyAccessor<Integer, TextView> {
        @Override
        public Class<TextView> getViewClass() {
            return TextView.class;
        }

        @Override
        public Method getAccessMethod() throws NoSuchMethodException {
            return TextView.class.getMethod("setTextColor", int.class);
        }

        @Override
        public void setValue(TextView element, Integer value) {
            element.setTextColor(value);
        }

        @Override
        public Integer getValue(TextView element) {
            return element.getCurrentTextColor();
        }
    }

    private static class TextSize implements PropertyAccessor<Float, TextView> {
        @Override
        public Class<TextView> getViewClass() {
            return TextView.class;
        }

        @Override
        public Method getAccessMethod() throws NoSuchMethodException {
            // This is the two-argument overload, the same one setValue calls.
            return TextView.class.getMethod("setTextSize", int.class, float.class);
        }

        @Override
        public void setValue(TextView element, Float value) {
            // The pixel unit keeps reads and writes in step, since getTextSize returns pixels:
            // reading 42f and writing it back sets 42 px again. The one-argument setTextSize would
            // instead treat the value as scaled pixels and enlarge it.
            element.setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
        }

        @Override
        public Float getValue(TextView element) {
            return element.getTextSize();
        }
    }
}
