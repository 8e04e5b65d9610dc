/*
 * Orders threads by comparing the keys that ThreadHelper.sortKey derives from each thread.
 */
package com.apptimize;

import java.util.Comparator;

final class ThreadNameComparator implements Comparator<Thread> {
    @Override
    public int compare(Thread l, Thread r) {
        return ThreadHelper.sortKey(l).compareTo(ThreadHelper.sortKey(r));
    }
}
