/*
 * Builds a pager's child nodes by collecting its trackable direct children, sorting them by left
 * edge and binding each with its position as the index. This way a page keeps the same index
 * whatever order the pager holds its children in.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The node of a pager (ViewPager): its pages are children in no set order, so they are
 * numbered by where they lie, left to right.
 */
public class CompatViewBinding extends ViewNode {
    private final WeakReference<View> pager;
    private final ViewBinder binder;

    public CompatViewBinding(View view, Bindable owner, Integer index, ViewBinder binder) {
        super(view, owner, index, binder);
        // Held weakly so the node doesn't keep the pager alive. Once the pager is collected,
        // findChildNodes returns no children.
        this.pager = new WeakReference<>(view);
        this.binder = binder;
    }

    @Override
    protected List<TrackedNode> findChildNodes() {
        final List<TrackedNode> children = new ArrayList<>();
        final View view = pager.get();
        if (!(view instanceof ViewGroup)) {
            return children;
        }
        final ViewGroup group = (ViewGroup) view;
        final List<View> pages = new ArrayList<>();
        for (int i = 0, count = group.getChildCount(); i < count; i++) {
            if (binder.isTrackable(group.getChildAt(i))) {
                pages.add(group.getChildAt(i));
            }
        }
        Collections.sort(pages, new Comparator<View>() {
            @Override
            public int compare(View a, View b) {
                // Pages with left edges 1080, 0 and 2160 get indices 1, 0 and 2. The sort is
                // stable, so pages sharing a left edge keep their child order.
                return Integer.compare(a.getLeft(), b.getLeft());
            }
        });
        for (int i = 0; i < pages.size(); i++) {
            children.add(binder.rebindView(pages.get(i), this, i));
        }
        return children;
    }
}
