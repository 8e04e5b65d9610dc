package com.apptimize;

import java.lang.reflect.Method;

public interface PropertyAccessor<T, V> {

    Class<V> getViewClass();

    Method getAccessMethod() throws NoSuchMethodException;

    /*
     *  Apply the value to the element
     */
    void setValue(V element, T value);


    /*
     * Get the value from the element
     */
    T getValue(V v);
}
