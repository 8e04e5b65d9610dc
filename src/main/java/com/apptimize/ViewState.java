package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The visual changes that reach one element of a view tree.
 * <p>
 * The root state holds all changes of the current screen configurations; each element resolves
 * its own state from its owner's by matching the next component of each change's path. The
 * changes whose path ends at an element are applied to its view. A state stays valid while its
 * root is the current one; {@link #withElements} makes a new root and retires the old one.
 */
public class ViewState {

    /** A change and how many components of its path are matched so far. */
    private static final class Pending {
        final ElementState element;
        final int depth;

        Pending(ElementState element, int depth) {
            this.element = element;
            this.depth = depth;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Pending && ((Pending) o).element == element && ((Pending) o).depth == depth;
        }

        @Override
        public int hashCode() {
            return 31 * System.identityHashCode(element) + depth;
        }
    }

    private final Root root;
    private final Integer version;
    private final List<Pending> pending;
    private final List<ElementState> elements;

    /** What a tree of states shares: the id counter and whether the root is still current. */
    private static final class Root {
        final AtomicInteger ids;
        volatile boolean current = true;

        Root(AtomicInteger ids) {
            this.ids = ids;
        }
    }

    private ViewState(Root root, Integer version, List<Pending> pending, List<ElementState> elements) {
        this.root = root;
        this.version = version;
        this.pending = pending;
        this.elements = elements;
    }

    /** A root state with no changes. */
    public static ViewState create() {
        return new ViewState(new Root(new AtomicInteger()), 0,
                Collections.<Pending>emptyList(), Collections.<ElementState>emptyList());
    }

    /** The state of an element that has none (no view, nothing resolved yet); never valid. */
    public static ViewState empty() {
        return new ViewState(null, null, Collections.<Pending>emptyList(), Collections.<ElementState>emptyList());
    }

    /** A new id for a version of the root state. */
    public Integer nextId() {
        return root == null ? null : root.ids.incrementAndGet();
    }

    /** A new root state with these changes; this state's tree is no longer valid. */
    public ViewState withElements(Integer newVersion, List<ElementState> changes) {
        AtomicInteger ids = root == null ? new AtomicInteger() : root.ids;
        if (root != null) {
            root.current = false;
        }
        List<Pending> all = new ArrayList<>();
        for (ElementState element : changes) {
            all.add(new Pending(element, 0));
        }
        return new ViewState(new Root(ids), newVersion, all, Collections.<ElementState>emptyList());
    }

    /** Two states are equal when they hold the same changes, at the same depths, of the same root. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ViewState)) {
            return false;
        }
        ViewState other = (ViewState) o;
        return root == other.root && pending.equals(other.pending) && elements.equals(other.elements);
    }

    @Override
    public int hashCode() {
        return 31 * System.identityHashCode(root) + pending.hashCode();
    }

    public boolean isValid() {
        return root != null && root.current;
    }

    public Integer getVersion() {
        return version;
    }

    /** The changes that apply to this element itself. */
    public List<ElementState> getElements() {
        return elements;
    }

    /** The changes of this element that report its appearing or disappearing. */
    public List<ChangeEntry> getChanges() {
        List<ChangeEntry> changes = new ArrayList<>();
        for (ElementState element : elements) {
            if (element.getEvent() != null) {
                changes.add(new ChangeEntry(element.getEvent(), element));
            }
        }
        return changes;
    }

    /**
     * The state of the child named {@code config}: the changes whose path goes on with it.
     * Those that end there are applied to the child's view through {@code snapshot}, which
     * also restores the properties that no change sets any more.
     */
    public ViewState resolve(Component config, ViewSnapshot snapshot) {
        if (root == null) {
            return empty();
        }
        List<Pending> next = new ArrayList<>();
        List<ElementState> own = new ArrayList<>();
        for (Pending p : pending) {
            List<Component> path = p.element.getPath();
            if (p.depth >= path.size() || !path.get(p.depth).equals(config)) {
                continue;
            }
            if (p.depth + 1 == path.size()) {
                own.add(p.element);
            } else {
                next.add(new Pending(p.element, p.depth + 1));
            }
        }
        if (snapshot != null) {
            Set<String> applied = new HashSet<>();
            for (ElementState element : own) {
                if (snapshot.apply(element)) {
                    applied.add(element.getFlagName());
                }
            }
            snapshot.restoreExcept(applied);
        }
        return new ViewState(root, version, next, Collections.unmodifiableList(own));
    }
}
