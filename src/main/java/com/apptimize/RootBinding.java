package com.apptimize;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The owner of the top node of a tracked tree (an activity's window, a bound object's or
 * another object's view): names the tree and hands it the current root state.
 */
class RootBinding implements Bindable {
    private final Component component;
    private ViewState root;
    private ViewNode node;

    RootBinding(Component component, ViewState root) {
        this.component = component;
        this.root = root;
    }

    void setNode(ViewNode node) {
        this.node = node;
    }

    void setRoot(ViewState root) {
        this.root = root;
    }

    @Override
    public List<Component> getConfigs() {
        List<Component> path = new ArrayList<>();
        path.add(component);
        return path;
    }

    @Override
    public ViewState getState() {
        return root;
    }

    /** The changes whose path starts with this root's component. */
    @Override
    public ViewState getStateSource() {
        return root.resolve(component, null);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return node == null ? component.toJson() : node.toJson();
    }

    @Override
    public void updateIfChanged(boolean force, Set<Bindable> collected) {
        if (node != null) {
            node.updateIfChanged(force, collected);
        }
    }
}
