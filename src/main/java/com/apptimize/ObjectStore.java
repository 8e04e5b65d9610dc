package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The view node and the tracked components of each root object (an activity, a bound object,
 * another object), held weakly or strongly by key.
 */
public class ObjectStore<K> {
    private final Map<K, ViewNode> nodes;
    private final Map<K, List<Component>> lists;

    /** @param weak whether the keys are held weakly (dropped with their object) */
    public ObjectStore(boolean weak) {
        if (weak) {
            nodes = new WeakHashMap<>();
            lists = new WeakHashMap<>();
        } else {
            nodes = new HashMap<>();
            lists = new HashMap<>();
        }
    }

    public synchronized ViewNode get(K key) {
        return nodes.get(key);
    }

    public synchronized void put(K key, ViewNode node) {
        nodes.put(key, node);
    }

    public synchronized List<Component> getList(K key) {
        return lists.get(key);
    }

    public synchronized void putList(K key, List<Component> list) {
        lists.put(key, list);
    }

    /** Forgets the key; returns its node, if any. */
    public synchronized ViewNode remove(K key) {
        lists.remove(key);
        return nodes.remove(key);
    }

    public synchronized Collection<ViewNode> values() {
        return new ArrayList<>(nodes.values());
    }

    public synchronized Collection<K> keys() {
        return new ArrayList<>(nodes.keySet());
    }
}
