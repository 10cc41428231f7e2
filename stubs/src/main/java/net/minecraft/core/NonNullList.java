// Stand-in for the host: a fixed-size list whose empty slots hold a default value instead of null.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NonNullList<E> extends AbstractList<E> {
    private final List<E> items;
    private final E defaultValue;

    private NonNullList(List<E> items, E defaultValue) {
        this.items = items;
        this.defaultValue = defaultValue;
    }

    public static <E> NonNullList<E> create() { return new NonNullList<>(new ArrayList<>(), null); }

    public static <E> NonNullList<E> withSize(int size, E defaultValue) {
        if (defaultValue == null) throw new NullPointerException("defaultValue");
        // Backed by an ArrayList, so add and remove change the size here; the game's fixed-size
        // list throws UnsupportedOperationException.
        return new NonNullList<>(new ArrayList<>(Collections.nCopies(size, defaultValue)), defaultValue);
    }

    @Override
    public E get(int index) { return items.get(index); }

    @Override
    public E set(int index, E value) {
        if (value == null) throw new NullPointerException("value");
        return items.set(index, value);
    }

    @Override
    public void add(int index, E value) {
        if (value == null) throw new NullPointerException("value");
        items.add(index, value);
    }

    @Override
    public E remove(int index) { return items.remove(index); }

    @Override
    public int size() { return items.size(); }

    @Override
    public void clear() {
        if (defaultValue == null) items.clear();
        else Collections.fill(items, defaultValue);
    }
}
