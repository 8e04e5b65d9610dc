package com.apptimize;

import android.view.ViewGroup;

import org.json.JSONException;
import org.json.JSONObject;

/** Describes how a view group lays out and clips its children. */
public class ViewGroupUtils {

    public static JSONObject describeChildren(ViewGroup group) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("childCount", group.getChildCount());
        json.put("clipChildren", group.getClipChildren());
        json.put("layoutMode", group.getLayoutMode());
        return json;
    }
}
