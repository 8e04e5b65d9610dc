package com.apptimize;

/**
 * One thread's depth in a ReentrantGuard.
 */
class GuardState {
    int depth;
}
