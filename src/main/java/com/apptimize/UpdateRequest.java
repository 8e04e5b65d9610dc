package com.apptimize;

/**
 * A wait for the metadata update at setup (see {@link UpdateMetaDataWaiter}): the options
 * with the time-out, and the warning to log if the metadata did not arrive in time.
 */
final class UpdateRequest {
    final ApptimizeOptions options;
    final Throwable reason;

    UpdateRequest(ApptimizeOptions options, Throwable reason) {
        this.options = options;
        this.reason = reason;
    }
}
