package com.apptimize;

/** Builds the {@link Component}s that name activities, views and other tracked objects. */
public class ComponentFactory {

    public static Component create(String kind, Class<?> type, Class<?> parentType) {
        return createWithId(kind, type, parentType, null);
    }

    public static Component createWithId(String kind, Class<?> type, Class<?> parentType, Integer id) {
        return new Component(kind, type.getName(), parentType == null ? null : parentType.getName(), id);
    }
}
