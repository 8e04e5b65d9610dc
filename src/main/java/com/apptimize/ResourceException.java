package com.apptimize;

/**
 * Thrown when the resources a task needs cannot be worked out.
 */
class ResourceException extends Exception {

    ResourceException(String message) {
        super(message);
    }
}
