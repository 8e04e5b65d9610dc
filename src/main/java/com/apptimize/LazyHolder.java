package com.apptimize;

class LazyHolder<T> {
    private Resolver<T> callback;
    private ValueSource<T> value;

    private LazyHolder() {
    }

    LazyHolder(cp marker) {
        this();
    }

    static ValueSource _access$202(LazyHolder holder, ValueSource value) {
        holder.value = value;
        return value;
    }

    static Resolver _access$302(LazyHolder holder, Resolver callback) {
        holder.callback = callback;
        return callback;
    }

    static Resolver _access$300(LazyHolder holder) {
        return holder.callback;
    }

    static ValueSource _access$200(LazyHolder holder) {
        return holder.value;
    }
}
