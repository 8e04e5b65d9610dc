/*
 * Builds the child node list for a supported ViewGroup. Each child is turned into a child node of
 * this collector by passing the child's position to the resolver's rebindView. The position comes
 * from a method that is looked up by reflection on the group's runtime class and then cached. The
 * group is held only weakly, and a reflective failure for one child is logged and skips only that
 * child.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ChildViewCollector extends ViewNode {
    private static final String logTag2 = ChildViewCollector.class.getSimpleName();
    /**
     * Held weakly so this node does not keep the view tree alive; once the group is collected,
     * findChildNodes returns an empty list.
     */
    private final WeakReference<ViewGroup> groupRef;
    private final ViewBinder resolver;
    private static final String[] encodedStrings;

    public ChildViewCollector(final ViewGroup view,
                              final Bindable parent,
                              final Integer index,
                              final ViewBinder resolver) {
        super(view, parent, index, resolver);

        // An unsupported group fails here with IllegalArgumentException, not later during child
        // discovery.
        if (!ViewGroupHelper.isSupported(view)) {
            throw new IllegalArgumentException(encodedStrings[5]);
        }

        this.groupRef = new WeakReference<>(view);
        this.resolver = resolver;
    }

    @Override
    protected List<TrackedNode> findChildNodes() {
        // When the count is zero, untrackable children are skipped and every child is visited.
        // When it is nonzero, untrackable children are let through, but the check at the loop's
        // end stops after the first child.
        int flag = ViewBinder.instanceCount;
        final List<TrackedNode> children = new ArrayList<>();
        final ViewGroup parent = groupRef.get();
        if (parent == null) {
            return children;
        }

        for (int i = 0, childCount = parent.getChildCount(); i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (!resolver.isTrackable(child) && flag == 0) {
                continue;
            }
            try {
                // The second method name is tried only if the first is missing. If both are
                // missing, childMethod stays null and the lookup is retried for the next child.
                if (null == childMethod) {
                    try {
                        childMethod = parent.getClass().getMethod(encodedStrings[1], View.class);
                    } catch (NoSuchMethodException ex) {
                        childMethod = parent.getClass().getMethod(encodedStrings[3], View.class);
                    }
                }
                // The reflective result is unboxed to an int and becomes the child's index under
                // this node.
                final int index = (int) childMethod.invoke(parent, child);
                children.add(resolver.rebindView(child, this, index));
            } catch (NoSuchMethodException ex) {
                Logger.warningAlways(logTag2, encodedStrings[2]);
            } catch (IllegalAccessException ex) {
                Logger.warningAlwaysWithThrowable(logTag2, encodedStrings[4], ex);
            } catch (InvocationTargetException ex) {
                Logger.warningAlwaysWithThrowable(logTag2, encodedStrings[0], ex);
            }
            if (flag != 0) {
                break;
            }
        }
        return children;
    }

    private Method childMethod = null;
    static {
        final String[] strings = new String[6];
        final String[] encoded = {"", "", "", "", "", ""};
        // XOR-decodes each string with a five-value key
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int length = chars.length;
            int j = 0;
            while (j < length) {
                int key;
                switch (j % 5) {
                    case 0:
                        key = 64;
                        break;
                    case 1:
                        key = 101;
                        break;
                    case 2:
                        key = 32;
                        break;
                    case 3:
                        key = 19;
                        break;
                    default:
                        key = 75;
                        break;
                }
                // The key depends only on position modulo 5, so positions 0, 5 and 10 use 64, and
                // position 7 uses 32.
                chars[j] = (char) (chars[j] ^ key);
                j++;
            }
            strings[n] = new String(chars).intern();
        }
        encodedStrings = strings;
    }
}
