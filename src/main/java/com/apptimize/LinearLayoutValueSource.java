/*
 * Exposes a LinearLayout's orientation as an Integer property: reads and writes call
 * getOrientation and setOrientation directly, and getAccessMethod returns the reflected setter.
 */
package com.apptimize;

import android.widget.LinearLayout;

import java.lang.reflect.Method;

/** The orientation of a {@link LinearLayout}. */
public class LinearLayoutValueSource implements PropertyAccessor<Integer, LinearLayout> {

    @Override
    public Class<LinearLayout> getViewClass() {
        return LinearLayout.class;
    }

    @Override
    public Method getAccessMethod() throws NoSuchMethodException {
        // The parameter type must be the primitive int, because setOrientation is declared with an
        // int parameter.
        return LinearLayout.class.getMethod("setOrientation", int.class);
    }

    @Override
    public void setValue(LinearLayout element, Integer value) {
        // The Integer is auto-unboxed here, so a null value throws NullPointerException.
        element.setOrientation(value);
    }

    @Override
    public Integer getValue(LinearLayout element) {
        return element.getOrientation();
    }
}
