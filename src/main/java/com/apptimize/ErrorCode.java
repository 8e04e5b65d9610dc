package com.apptimize;

/**
 * The kinds of error the SDK reports about itself.
 */
public enum ErrorCode {
    EMPTY_REQUEST_BODY,
    CERTIFICATE_MISMATCH,
    DUPLICATE_ENTRY,
    STORED_RECORD,
    DEVICE_FLAGGED,
    TIMESTAMP_MISMATCH,
    JSON_ERROR,
    SAVE_FAILED,
    CONTAINER_REPLACED,
    VARIABLE_TYPE_MISMATCH,
    REPLAY_FAILED
}
