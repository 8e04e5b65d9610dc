/*
 * When run, clears the holder's shared reference by setting it to null.
 */
package com.apptimize;

class ResetReferenceTask implements Runnable {
    final ReferenceHolder holder;
    ResetReferenceTask(ReferenceHolder holder) {
        this.holder = holder;
    }
    @Override
    public void run() {
        holder.reference.set(null);
    }
}
