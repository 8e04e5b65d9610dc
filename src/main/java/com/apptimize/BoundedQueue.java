package com.apptimize;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A queue that keeps at most a fixed number of items; when full, the oldest item is dropped.
 */
class BoundedQueue<T> {
    private final int capacity;
    private final LinkedList<T> items = new LinkedList<T>();

    BoundedQueue(int capacity) {
        this.capacity = capacity;
    }

    synchronized void add(T item) {
        if (items.size() >= capacity) {
            items.removeFirst();
        }
        items.addLast(item);
    }

    /** Takes every queued item out, oldest first. */
    synchronized List<T> drain() {
        List<T> drained = new ArrayList<T>(items);
        items.clear();
        return drained;
    }
}
