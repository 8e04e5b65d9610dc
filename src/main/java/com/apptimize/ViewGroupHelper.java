package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

/**
 * Recognises the recycling lists (RecyclerView) whose children are numbered by the list's own
 * position method rather than by their place among the children.
 */
public class ViewGroupHelper {
    private static final String[] RECYCLER_CLASSES = {
            "androidx.recyclerview.widget.RecyclerView",
            "android.support.v7.widget.RecyclerView"
    };

    public static boolean isSupported(View view) {
        return view instanceof ViewGroup && ViewUtils.isInstanceOf(view, RECYCLER_CLASSES);
    }
}
