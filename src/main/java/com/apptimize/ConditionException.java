package com.apptimize;

/**
 * Thrown when a condition can't be evaluated against the data it needs.
 */
public class ConditionException extends Exception {
    private static final long serialVersionUID = 1L;

    public ConditionException(String message) {
        super(message);
    }
}
