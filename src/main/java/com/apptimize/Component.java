/*
 * Describes one path step as four fields and converts it to and from org.json objects, singly or
 * as arrays. toJson omits the parent and id when they are null, and fromJson restores them as null
 * when their keys are absent, so a round trip keeps the difference between unset and set. Equality
 * and hashing use all four fields, so a step read back from JSON equals the one written.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One step of the path that names a tracked element: what kind of element it is, its class,
 * the class of the element that holds it and its position there.
 */
public class Component {
    private static final String KIND = "kind";
    private static final String CLASS = "class";
    private static final String PARENT = "parent";
    private static final String ID = "id";

    private final String kind;
    private final String className;
    private final String parentClassName;
    /**
     * Boxed so that "no position" (null) stays distinct from position 0.
     */
    private final Integer id;

    public Component(String kind, String className, String parentClassName, Integer id) {
        this.kind = kind;
        this.className = className;
        this.parentClassName = parentClassName;
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KIND, kind);
        json.put(CLASS, className);
        if (parentClassName != null) {
            json.put(PARENT, parentClassName);
        }
        if (id != null) {
            json.put(ID, id.intValue());
        }
        return json;
    }

    public static Component fromJson(JSONObject json) {
        // The has() checks keep absent keys as null, because optInt alone would turn a missing id
        // into position 0; kind and class get no such check and are never null here.
        Integer id = json.has(ID) ? Integer.valueOf(json.optInt(ID)) : null;
        String parent = json.has(PARENT) ? json.optString(PARENT) : null;
        return new Component(json.optString(KIND), json.optString(CLASS), parent, id);
    }

    public static JSONArray toJsonArray(List<Component> components) throws JSONException {
        JSONArray array = new JSONArray();
        for (Component component : components) {
            array.put(component.toJson());
        }
        return array;
    }

    public static List<Component> fromJsonArray(JSONArray array) throws JSONException {
        List<Component> components = new ArrayList<>();
        // A null array yields an empty list rather than an exception.
        if (array == null) {
            return components;
        }
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws when an element is not an object, which aborts the whole list.
            components.add(fromJson(array.getJSONObject(i)));
        }
        return components;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Component)) {
            return false;
        }
        Component other = (Component) o;
        return Objects.equals(kind, other.kind)
                && Objects.equals(className, other.className)
                && Objects.equals(parentClassName, other.parentClassName)
                && Objects.equals(id, other.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(kind, className, parentClassName, id);
    }

    @Override
    public String toString() {
        // The parent is left out; for example, kind "view", class "a.B" and id 3 give
        // "view:a.B#3", and with no id the result is "view:a.B".
        return kind + ":" + className + (id == null ? "" : "#" + id);
    }
}
