package com.apptimize;

import java.util.ArrayList;

/**
 * The components reported as tracked while a root (an activity, a bound object or another
 * object) is shown: the component that names the root.
 */
public class ActivityComponentList extends ArrayList<Component> {

    public ActivityComponentList(Component component) {
        super(1);
        add(component);
    }
}
