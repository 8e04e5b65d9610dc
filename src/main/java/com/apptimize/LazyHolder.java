package com.apptimize;

class LazyHolder<T> {
    Resolver<T> resolver;
    ValueSource<T> storedEntry;

    LazyHolder() {
    }

    static ValueSource _access$202(LazyHolder holder, ValueSource value) {
        holder.storedEntry = value;
        return value;
    }

    static Resolver _access$302(LazyHolder holder, Resolver callback) {
        holder.resolver = callback;
        return callback;
    }

    static Resolver _access$300(LazyHolder holder) {
        return holder.resolver;
    }

    static ValueSource _access$200(LazyHolder holder) {
        return holder.storedEntry;
    }
}
