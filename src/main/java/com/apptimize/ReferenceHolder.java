package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds a reference that a ResetReferenceTask clears.
 */
class ReferenceHolder {
    final AtomicReference<Object> reference = new AtomicReference<Object>();
}
