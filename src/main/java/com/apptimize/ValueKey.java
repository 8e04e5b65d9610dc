package com.apptimize;

import java.lang.reflect.Method;

import org.json.JSONException;

/**
 * A named property of a kind of view: reads and writes its value as the view gives it, or in
 * JSON form through the property's JSON converter.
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
        return new ValueKey<>(name, kind, accessor.getViewClass(), accessor, converter);
    }

    public static <V, T> ValueKey<V, T, Object> create(String name, AccessorWithConverter<T, V> source, Class<V> viewClass) {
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
        return toJson(get(view));
    }

    /** The JSON form of a value of the property. */
    @SuppressWarnings("unchecked")
    public J toJson(Object value) throws JSONException {
        return converter.toJson((T) value);
    }

    /** Reads the property of the view as the view gives it. */
    public T get(Object view) throws ApptimizeException {
        if (!appliesTo(view)) {
            throw new ApptimizeException(name + " does not apply to " + view.getClass().getName());
        }
        try {
            return accessor.getValue(viewClass.cast(view));
        } catch (RuntimeException e) {
            throw new ApptimizeException(name + " can't be read: " + e);
        }
    }

    /** Sets the property of the view to a value given in JSON form. */
    public void write(Object view, Object json) throws ApptimizeException, JSONException {
        if (json != null && !converter.getJsonClass().isInstance(json)) {
            throw new JSONException(name + " expects " + converter.getJsonClass().getSimpleName() + ", not " + json);
        }
        try {
            set(view, converter.fromJson(converter.getJsonClass().cast(json)));
        } catch (RuntimeException e) {
            throw new ApptimizeException(name + " can't be set: " + e);
        }
    }

    /** Sets the property of the view to a value as the view gave it. */
    @SuppressWarnings("unchecked")
    public void set(Object view, Object value) throws ApptimizeException {
        if (!appliesTo(view)) {
            throw new ApptimizeException(name + " does not apply to " + view.getClass().getName());
        }
        try {
            accessor.setValue(viewClass.cast(view), (T) value);
        } catch (RuntimeException e) {
            throw new ApptimizeException(name + " can't be set: " + e);
        }
    }

    @Override
    public String toString() {
        return viewClass.getSimpleName() + "." + name;
    }
}
