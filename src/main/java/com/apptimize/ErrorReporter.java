package com.apptimize;

/**
 * Receives the errors the SDK reports about itself.
 */
public interface ErrorReporter {
    void report(ErrorCode code);

    void report(ErrorCode code, Object details);

    void report(String code, String message, String details);
}
