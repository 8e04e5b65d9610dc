package com.apptimize;

import java.lang.reflect.Method;
import java.util.Set;

/** A node for one view of a tracked view tree. */
public interface TrackedNode extends Bindable {

    /** Updates the state and binds the current children. */
    void refreshChildren();

    /** Moves the node under {@code owner} at {@code index}, unless the node is locked. */
    void bind(Bindable owner, Integer index);

    /** Keeps the node where it is bound now. */
    void lock();

    /** Resolves the state again from the owner's. */
    void updateState();

    /** Binds the current children, all the way down, and restores the views that left the tree. */
    void attach();

    void collectNodes(Set<Bindable> acc);

    /** A property of the view was changed by {@code method}. */
    void onValueChanged(ValueKey property, Method method);

    void onAppear();

    void onDisappear();
}
