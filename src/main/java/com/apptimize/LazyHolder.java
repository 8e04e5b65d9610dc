/*
 * Holds a Resolver and a ValueSource; the static setters store a field and return the value just
 * stored, so a caller can assign and use it in one expression.
 */
package com.apptimize;

class LazyHolder<T> {
    Resolver<T> resolver;
    ValueSource<T> storedEntry;

    LazyHolder() {
    }

    static ValueSource setStoredEntry(LazyHolder holder, ValueSource value) {
        holder.storedEntry = value;
        return value;
    }

    static Resolver setResolver(LazyHolder holder, Resolver resolver) {
        holder.resolver = resolver;
        return resolver;
    }

    static Resolver getResolver(LazyHolder holder) {
        return holder.resolver;
    }

    static ValueSource getStoredEntry(LazyHolder holder) {
        return holder.storedEntry;
    }
}
