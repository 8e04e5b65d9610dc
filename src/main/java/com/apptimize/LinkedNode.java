/*
 * An immutable singly linked node holding a value and a link to the next node. fromList builds a
 * chain in list order, and an empty list yields null.
 */
package com.apptimize;

import java.util.List;

public class LinkedNode<E> {

    private final E value;
    private final LinkedNode<E> next;

    public LinkedNode(E value, LinkedNode<E> next) {
        this.value = value;
        this.next = next;
    }

    private static <E> LinkedNode<E> buildChain(List<E> list, int index) {
        if (index == list.size()) {
            return null;
        }
        else {
            // The rest of the chain is built first and then wrapped. For [a, b], index 2 returns
            // null, index 1 gives b->null, and index 0 gives a->b->null.
            return new LinkedNode<E>(list.get(index), buildChain(list, index + 1));
        }
    }

    public static <E> LinkedNode<E> fromList(List<E> list) {
        return buildChain(list, 0);
    }

    public E getValue() {
        return value;
    }

    public LinkedNode<E> getNext() {
        return next;
    }
}
