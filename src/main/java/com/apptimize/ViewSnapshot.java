package com.apptimize;

import android.view.View;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * Writes changes to one view's properties, keeping each property's original value (as the
 * view gives it) the first time it is changed, so that it can be put back.
 */
public class ViewSnapshot {
    private static final String TAG = ViewSnapshot.class.getSimpleName();

    private final ConfigStore store;
    private final View view;
    private final Map<ValueKey<?, ?, ?>, Object> originals;

    public ViewSnapshot(ConfigStore store, View view, Map<ValueKey<?, ?, ?>, Object> originals) {
        this.store = store;
        this.view = view;
        this.originals = originals;
    }

    /** Sets the element's property to its value, unless it shows it already; false if the view has no such property. */
    public boolean apply(ElementState element) {
        ValueKey<?, ?, ?> key = store.findKey(view, element.getFlagName());
        if (key == null) {
            Logger.warningAlways(TAG, "no property " + element.getFlagName() + " on " + view.getClass().getName());
            return false;
        }
        try {
            if (!originals.containsKey(key)) {
                originals.put(key, key.get(view));
            } else if (ValueComparer.valuesEqual(key.read(view), element.getFlagValue())) {
                return true;
            }
            key.write(view, element.getFlagValue());
            return true;
        } catch (ApptimizeException e) {
            Logger.warningAlwaysWithThrowable(TAG, element.toString(), e);
        } catch (JSONException e) {
            Logger.warningAlwaysWithThrowable(TAG, element.toString(), e);
        }
        return false;
    }

    /** Puts back the original values of the changed properties not named in {@code keep}. */
    public void restoreExcept(Set<String> keep) {
        Iterator<Map.Entry<ValueKey<?, ?, ?>, Object>> it = originals.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<ValueKey<?, ?, ?>, Object> entry = it.next();
            if (keep.contains(entry.getKey().getName())) {
                continue;
            }
            try {
                entry.getKey().set(view, entry.getValue());
                it.remove();
            } catch (ApptimizeException e) {
                Logger.warningAlwaysWithThrowable(TAG, entry.getKey().toString(), e);
            }
        }
    }
}
