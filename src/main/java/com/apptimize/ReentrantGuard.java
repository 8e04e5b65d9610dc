package com.apptimize;

/**
 * Counts, per thread, how deep the thread is inside guarded code.
 */
class ReentrantGuard {
    private final ThreadLocal<GuardState> state = new GuardStateThreadLocal(this);

    void enter() {
        state.get().depth++;
    }

    void exit() {
        GuardState current = state.get();
        if (current.depth > 0) {
            current.depth--;
        }
    }

    /** How deep the current thread is inside guarded code. */
    int depth() {
        return state.get().depth;
    }
}
