/*
 * Holds an event name and timestamp tied to a call recorder; the private constructor limits
 * creation to code inside this class.
 */
package com.apptimize;

class PendingEvent {
    String name;
    long timestamp;
    final HookCallRecorder callRecorder;

    private PendingEvent(HookCallRecorder callRecorder) {
        this.callRecorder = callRecorder;
    }
}
