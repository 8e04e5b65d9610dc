package com.apptimize;

import android.view.View;

/**
 * The node of a recycled view (a row of a list): the same view moves from item to item, so its
 * position is given again each time it is reused.
 */
public class ReplacingViewBinding extends ViewNode {
    private Bindable currentOwner;

    public ReplacingViewBinding(View view, Bindable owner, Integer position, ViewBinder binder) {
        super(view, owner, position, binder);
        this.currentOwner = owner;
    }

    @Override
    public void bind(Bindable owner, Integer index) {
        this.currentOwner = owner;
        super.bind(owner, index);
    }

    /** The view now shows the item at this position. */
    public void setPosition(Integer position) {
        super.bind(currentOwner, position);
    }
}
