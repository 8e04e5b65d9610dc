/*
 * Reaches a property through bean-method names built from the property name: "dividerHeight" gives
 * setDividerHeight(valueType), and getDividerHeight(), or isDividerHeight() if there is no such
 * getter. The methods are looked up by reflection on every call, only among public ones through
 * getMethod, and reflective failures surface as IllegalStateException.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reads and writes a view property through its bean methods: {@code setName(value)} and
 * {@code getName()} or {@code isName()}.
 */
public class MethodAccessor<T, V> implements PropertyAccessor<T, V> {
    private final Class<V> elementClass;
    private final Class<?> valueType;
    private final String property;

    private MethodAccessor(Class<V> elementClass, Class<?> valueType, String property) {
        this.elementClass = elementClass;
        this.valueType = valueType;
        this.property = property;
    }

    public static <T, V> MethodAccessor<T, V> of(Class<V> elementClass, Class<?> valueType, String property) {
        return new MethodAccessor<>(elementClass, valueType, property);
    }

    /**
     * Upper-cases only the first character, so "enabled" becomes "Enabled"; an empty name is
     * returned unchanged, which makes the lookups plain "set" and "get".
     */
    private static String capitalized(String name) {
        if (name.isEmpty()) {
            return name;
        }
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    @Override
    public Class<V> getViewClass() {
        return elementClass;
    }

    /** The setter, which the hooks watch for changes. */
    @Override
    public Method getAccessMethod() throws NoSuchMethodException {
        return elementClass.getMethod("set" + capitalized(property), valueType);
    }

    /**
     * Falls back to the is-prefix only when there is no public get-method; if neither exists, the
     * second NoSuchMethodException propagates.
     */
    private Method getter() throws NoSuchMethodException {
        try {
            return elementClass.getMethod("get" + capitalized(property));
        } catch (NoSuchMethodException e) {
            return elementClass.getMethod("is" + capitalized(property));
        }
    }

    @Override
    public void setValue(V element, T value) {
        try {
            getAccessMethod().invoke(element, value);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            // Unwraps the exception, so the IllegalStateException carries what the setter itself
            // threw rather than the reflection wrapper.
            throw new IllegalStateException(e.getCause());
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public T getValue(V element) {
        try {
            return (T) getter().invoke(element);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }
}
