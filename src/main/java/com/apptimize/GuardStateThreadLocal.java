/*
 * Gives each thread its own GuardState, created on that thread's first access, and holds the
 * ReentrantGuard it was built for.
 */
package com.apptimize;

class GuardStateThreadLocal extends ThreadLocal<GuardState> {
    final ReentrantGuard guard;

    GuardStateThreadLocal(ReentrantGuard guard) {
        super();
        this.guard = guard;
    }

    @Override
    public GuardState initialValue() {
        return new GuardState();
    }
}
