/*
 * Registers an integer property named selection for AbsSpinner views, read and written through a
 * custom accessor.
 */
package com.apptimize;

import android.widget.AbsSpinner;

import java.lang.reflect.Method;

/** The selected position of spinners. */
public class SpinnerInjector {

    public static void inject(ConfigStore configStore) {
        configStore.add(ValueKey.create("selection", PropertyKind.INTEGER, PlainValueConverter.forType(Integer.class), new Selection()));
    }

    private static class Selection implements PropertyAccessor<Integer, AbsSpinner> {
        @Override
        public Class<AbsSpinner> getViewClass() {
            return AbsSpinner.class;
        }

        @Override
        public Method getAccessMethod() throws NoSuchMethodException {
            // Looks up the public setSelection(int) method; a NoSuchMethodException passes to the
            // caller.
            return AbsSpinner.class.getMethod("setSelection", int.class);
        }

        @Override
        public void setValue(AbsSpinner element, Integer value) {
            // The value is unboxed to an int, so it must not be null.
            element.setSelection(value);
        }

        @Override
        public Integer getValue(AbsSpinner element) {
            // Returns the selected position, which is -1 (AdapterView.INVALID_POSITION) when
            // nothing is selected.
            return element.getSelectedItemPosition();
        }
    }
}
