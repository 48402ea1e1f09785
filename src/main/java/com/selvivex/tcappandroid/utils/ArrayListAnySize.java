package com.selvivex.tcappandroid.utils;

import java.util.ArrayList;

/**
 * An ArrayList that takes any index: add(index, e) puts e at that index, filling the gap up to it
 * with nulls, and get(index) past the end gives null.
 */
public class ArrayListAnySize<E> extends ArrayList<E> {

    @Override
    public void add(int index, E element) {
        // add(3, x) on an empty list gives [null, null, null, x]. At an existing index the element
        // is replaced, not shifted.
        while (size() <= index) {
            add(null);
        }
        set(index, element);
    }

    @Override
    public E get(int index) {
        // Only indexes past the end give null; a negative index still throws.
        if (index >= size()) {
            return null;
        }
        return super.get(index);
    }
}
