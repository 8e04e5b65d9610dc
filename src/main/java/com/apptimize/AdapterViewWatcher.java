/*
 * Registers one data-set observer per adapter. Every change or invalidation posts a refresher for
 * the binding onto the binder's queue, instead of acting inside the adapter's own notification.
 */
package com.apptimize;

import android.database.DataSetObserver;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Watches the adapters of tracked adapter views and refreshes their nodes when the data
 * changes, since the rows then show other items.
 */
public class AdapterViewWatcher {
    private final ViewBinder binder;
    private final Map<Adapter, DataSetObserver> observers = new WeakHashMap<>();

    public AdapterViewWatcher(ViewBinder binder, EvalContext environment) {
        this.binder = binder;
    }

    public synchronized void watch(AdapterView<?> view, final AdapterViewBinding binding) {
        final Adapter adapter = view.getAdapter();
        // A view without an adapter is skipped. An adapter already watched keeps its first
        // observer and binding, so a second view sharing it, or watching it again, adds nothing.
        if (adapter == null || observers.containsKey(adapter)) {
            return;
        }
        final AdapterViewRefresher refresher = new AdapterViewRefresher(this, binding);
        final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                binder.getQueue().post(refresher);
            }

            @Override
            public void onInvalidated() {
                binder.getQueue().post(refresher);
            }
        };
        adapter.registerDataSetObserver(observer);
        observers.put(adapter, observer);
    }
}
