package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/** Something tracked nodes hang from: a parent node or the root of a tree of nodes. */
public interface Bindable {

    /** The path of components that names this element. */
    List<Component> getConfigs();

    /** The visual-change state of this element. */
    ViewState getState();

    /** The state that the children of this element resolve their own state from. */
    default ViewState getStateSource() {
        return getState();
    }

    JSONObject toJson() throws JSONException;

    /** Restores the elements below this one that are no longer in {@code collected}. */
    void updateIfChanged(boolean force, Set<Bindable> collected);
}
