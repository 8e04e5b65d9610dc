/*
 * Converts between Android packed color integers and RGBA component arrays for ColorJsonConverter.
 */
package com.apptimize;

@SuppressWarnings("UnusedDeclaration")
public class ColorValueType extends ColorJsonConverter<Integer> {
    @Override
    protected Integer fromRgb(int r, int g, int b) {
        return android.graphics.Color.rgb(r, g, b);
    }

    @Override
    protected int[] toRgbArray(Integer rgba) {
        int r = android.graphics.Color.red(rgba);
        int g = android.graphics.Color.green(rgba);
        int b = android.graphics.Color.blue(rgba);
        int a = android.graphics.Color.alpha(rgba);
        return new int[] { r, g, b, a };
    }

    @Override
    public Class<Integer> getValueClass() {
        return Integer.class;
    }
}
