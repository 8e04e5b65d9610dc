package com.apptimize;

/**
 * Makes or looks up one value.
 * @param <T> the type of the value
 */
public interface ResultSource<T> {
    T getResult();
}
