// Stand-in for the WireGuard app's ObservableSortedKeyedArrayList. Not the real library.
package com.wireguard.android.databinding;

import java.util.ArrayList;
import java.util.function.Function;

/** A list kept sorted by each element's key, with at most one element per key. Thread-safe. */
public class ObservableSortedKeyedArrayList<K extends Comparable<? super K>, E> {
    private final ArrayList<E> items = new ArrayList<>();
    private final Function<E, K> keyOf;

    public ObservableSortedKeyedArrayList(Function<E, K> keyOf) {
        this.keyOf = keyOf;
    }

    /** Inserts in key order; false if an element with the same key is present. */
    public synchronized boolean add(E element) {
        int i = indexOfKey(keyOf.apply(element));
        if (i >= 0) {
            return false;
        }
        items.add(-i - 1, element);
        return true;
    }

    public synchronized E get(K key) {
        int i = indexOfKey(key);
        return i >= 0 ? items.get(i) : null;
    }

    public synchronized E get(int index) {
        return items.get(index);
    }

    public synchronized int size() {
        return items.size();
    }

    /** Removes and returns the element at {@code index}. */
    public synchronized E remove(int index) {
        return items.remove(index);
    }

    /** Binary search: the index of {@code key}, or (-(insertion point) - 1). */
    private int indexOfKey(K key) {
        int lo = 0, hi = items.size() - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            int c = keyOf.apply(items.get(mid)).compareTo(key);
            if (c < 0) {
                lo = mid + 1;
            } else if (c > 0) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        return -lo - 1;
    }
}
