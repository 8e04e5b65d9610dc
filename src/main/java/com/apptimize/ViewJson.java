package com.apptimize;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

/** The identity of a view as the dashboard sees it: its id, resource name, visibility. */
public class ViewJson extends JSONObject {

    public ViewJson(ViewNode node, View view) {
        try {
            put("id", view.getId());
            if (view.getId() != View.NO_ID && view.getResources() != null) {
                try {
                    put("resource", view.getResources().getResourceName(view.getId()));
                } catch (android.content.res.Resources.NotFoundException e) {
                    // an id made at run time has no resource name
                }
            }
            put("visible", view.getVisibility() == View.VISIBLE);
            put("tracked", node.getState().isValid());
        } catch (JSONException e) {
            Logger.warningWithThrowable(ViewNode.logTag, view.getClass().getName(), e);
        }
    }
}
