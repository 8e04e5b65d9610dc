package com.apptimize;

import java.lang.reflect.Method;

import org.json.JSONException;

/**
 * A named property of a kind of view: reads its value in JSON form and writes a JSON value
 * back, through the property's accessor and its JSON converter.
 *
 * @param <V> the view type
 * @param <T> the property's value type
 * @param <J> the JSON form of the value
 */
public class ValueKey<V, T, J> {
    private final String name;
    private final PropertyKind kind;
    private final Class<V> viewClass;
    private final PropertyAccessor<T, V> accessor;
    private final JsonConverter<J, T> converter;

    private ValueKey(String name, PropertyKind kind, Class<V> viewClass,
                     PropertyAccessor<T, V> accessor, JsonConverter<J, T> converter) {
        this.name = name;
        this.kind = kind;
        this.viewClass = viewClass;
        this.accessor = accessor;
        this.converter = converter;
    }

    public static <V, T, J> ValueKey<V, T, J> create(String name, PropertyKind kind,
                                                     JsonConverter<J, T> converter,
                                                     PropertyAccessor<T, V> accessor) {
        return new ValueKey<>(name, kind, accessor.getValueType(), accessor, converter);
    }

    public static <V, T> ValueKey<V, T, Object> create(String name, ValueSources<T, V> source, Class<V> viewClass) {
        return new ValueKey<>(name, PropertyKind.OBJECT, viewClass, source.getAccessor(), source.getConverter());
    }

    public String getName() {
        return name;
    }

    public PropertyKind getKind() {
        return kind;
    }

    public boolean appliesTo(Object view) {
        return viewClass.isInstance(view);
    }

    /** The setter whose calls change this property. */
    public Method getAccessMethod() throws NoSuchMethodException {
        return accessor.getAccessMethod();
    }

    /** Reads the property of the view, in JSON form. */
    public J read(Object view) throws ApptimizeException, JSONException {
        if (!appliesTo(view)) {
            throw new ApptimizeException(name + " does not apply to " + view.getClass().getName());
        }
        final T value;
        try {
            value = accessor.getValue(viewClass.cast(view));
        } catch (RuntimeException e) {
            throw new ApptimizeException(name + " can't be read: " + e);
        }
        return converter.toJson(value);
    }

    /** Sets the property of the view to a value given in JSON form. */
    public void write(Object view, Object json) throws ApptimizeException, JSONException {
        if (!appliesTo(view)) {
            throw new ApptimizeException(name + " does not apply to " + view.getClass().getName());
        }
        if (json != null && !converter.getJsonClass().isInstance(json)) {
            throw new JSONException(name + " expects " + converter.getJsonClass().getSimpleName() + ", not " + json);
        }
        try {
            accessor.setValue(viewClass.cast(view), converter.fromJson(converter.getJsonClass().cast(json)));
        } catch (RuntimeException e) {
            throw new ApptimizeException(name + " can't be set: " + e);
        }
    }

    @Override
    public String toString() {
        return viewClass.getSimpleName() + "." + name;
    }
}
