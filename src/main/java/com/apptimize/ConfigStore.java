package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view properties that visual changes can set ({@link ValueKey}s), by view class and name.
 * The registered {@link ViewBinder} gets each property watched for changes.
 */
public class ConfigStore {
    private static final String TAG = ConfigStore.class.getSimpleName();
    static final String NAME = "name";
    static final String KIND = "kind";
    static final String VALUE = "value";

    private final List<ValueKey<?, ?, ?>> keys = new ArrayList<>();
    private ViewBinder binder;

    public synchronized void add(ValueKey<?, ?, ?> key) {
        keys.add(key);
        if (binder != null) {
            binder.getViewHelper().watch(key);
        }
    }

    public synchronized void register(ViewBinder binder) {
        this.binder = binder;
        for (ValueKey<?, ?, ?> key : keys) {
            binder.getViewHelper().watch(key);
        }
    }

    public synchronized List<ValueKey<?, ?, ?>> keysFor(Object view) {
        List<ValueKey<?, ?, ?>> result = new ArrayList<>();
        for (ValueKey<?, ?, ?> key : keys) {
            if (key.appliesTo(view)) {
                result.add(key);
            }
        }
        return result;
    }

    /** The property of that name that applies to the view, or null. */
    public synchronized ValueKey<?, ?, ?> findKey(Object view, String name) {
        for (ValueKey<?, ?, ?> key : keys) {
            if (key.getName().equals(name) && key.appliesTo(view)) {
                return key;
            }
        }
        return null;
    }

    /** The property of the view that the setter (or an override of it) changes, or null. */
    public synchronized ValueKey<?, ?, ?> findKey(Object view, Method setter) {
        for (ValueKey<?, ?, ?> key : keys) {
            if (!key.appliesTo(view)) {
                continue;
            }
            try {
                final Method declared = key.getAccessMethod();
                if (declared.getName().equals(setter.getName())
                        && Arrays.equals(declared.getParameterTypes(), setter.getParameterTypes())) {
                    return key;
                }
            } catch (NoSuchMethodException e) {
                // this property has no setter to compare
            }
        }
        return null;
    }

    /** The current values of all properties of the view, as {name, kind, value} objects. */
    public JSONArray capture(View view) throws JSONException {
        JSONArray values = new JSONArray();
        for (ValueKey<?, ?, ?> key : keysFor(view)) {
            try {
                JSONObject entry = new JSONObject();
                entry.put(NAME, key.getName());
                entry.put(KIND, key.getKind().name());
                entry.put(VALUE, key.read(view));
                values.put(entry);
            } catch (ApptimizeException | JSONException e) {
                Logger.warningWithThrowable(TAG, key.getName(), e);
            }
        }
        return values;
    }
}
