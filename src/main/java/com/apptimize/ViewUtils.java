package com.apptimize;

import android.graphics.Point;
import android.os.Build;
import android.view.View;

/** Geometry of views, and class checks by name for classes the library isn't built with. */
public class ViewUtils {

    /** Where the view's parent is, in the coordinates of the view's window. */
    public static Point getOffset(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Point(location[0] - view.getLeft(), location[1] - view.getTop());
    }

    public static float getElevation(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return view.getElevation();
        }
        return 0f;
    }

    /** Whether the object's class, or one of its superclasses, has one of the names. */
    public static boolean isInstanceOf(Object object, String[] classNames) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            for (String name : classNames) {
                if (c.getName().equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }
}
