package com.apptimize;

/** A property accessor together with the converter of its values to JSON. */
public class AccessorWithConverter<T, V> {
    private final PropertyAccessor<T, V> accessor;
    private final JsonConverter<Object, T> converter;

    private AccessorWithConverter(PropertyAccessor<T, V> accessor, JsonConverter<Object, T> converter) {
        this.accessor = accessor;
        this.converter = converter;
    }

    /** Values that JSON holds as they are (numbers, strings, booleans). */
    @SuppressWarnings("unchecked")
    public static <T, V> AccessorWithConverter<T, V> from(PropertyAccessor<T, V> accessor) {
        return new AccessorWithConverter<>(accessor, (JsonConverter<Object, T>) (JsonConverter<Object, ?>) PlainValueConverter.forType(Object.class));
    }

    public static <T, V> AccessorWithConverter<T, V> from(PropertyAccessor<T, V> accessor, JsonConverter<Object, T> converter) {
        return new AccessorWithConverter<>(accessor, converter);
    }

    public PropertyAccessor<T, V> getAccessor() {
        return accessor;
    }

    public JsonConverter<Object, T> getConverter() {
        return converter;
    }
}
