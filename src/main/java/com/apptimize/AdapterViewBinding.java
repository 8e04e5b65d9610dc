package com.apptimize;

import android.view.View;
import android.widget.AdapterView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The node of an adapter view (a list, a grid, a spinner): its rows are recycled, so each row
 * is numbered by the position of the item it shows.
 */
public class AdapterViewBinding extends ViewNode {
    private final WeakReference<AdapterView<?>> adapterView;
    private final ViewBinder binder;

    public AdapterViewBinding(AdapterView<?> view, Bindable owner, Integer index, ViewBinder binder) {
        super(view, owner, index, binder);
        this.adapterView = new WeakReference<AdapterView<?>>(view);
        this.binder = binder;
    }

    @Override
    protected List<TrackedNode> findChildNodes() {
        final List<TrackedNode> children = new ArrayList<>();
        final AdapterView<?> view = adapterView.get();
        if (view == null) {
            return children;
        }
        final int first = view.getFirstVisiblePosition();
        for (int i = 0, count = view.getChildCount(); i < count; i++) {
            final View child = view.getChildAt(i);
            if (!binder.isTrackable(child)) {
                continue;
            }
            children.add(binder.rebindView(child, this, first + i));
        }
        return children;
    }

    /** The data changed: renumbers the rows and updates them. */
    public void refresh() {
        attach();
        updateState();
    }
}
