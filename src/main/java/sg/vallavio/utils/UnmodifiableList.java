/*
 * Copies the source's items once, in iteration order. After that no member changes the list.
 */
package sg.vallavio.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * An immutable copy of the items it was built from, with list equality.
 */
public final class UnmodifiableList<T> implements Iterable<T>, Serializable {
    private static final long serialVersionUID = 1L;
    private final ArrayList<T> items = new ArrayList<>();

    public UnmodifiableList(Iterable<T> source) {
        for (T item : source) {
            items.add(item);
        }
    }

    /**
     * Returns a new ArrayList, so changing it leaves this list as it was.
     */
    public ArrayList<T> toMutable() {
        return new ArrayList<>(items);
    }

    public int indexOf(Object item) {
        return items.indexOf(item);
    }

    public T get(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    @Override
    public Iterator<T> iterator() {
        // The iterator comes from an unmodifiable view, so its remove throws.
        return Collections.unmodifiableList(items).iterator();
    }

    @Override
    public boolean equals(Object o) {
        // Equal only to another UnmodifiableList with equal items in the same order. Type
        // parameters are not compared, since they are erased.
        return this == o || (o instanceof UnmodifiableList && items.equals(((UnmodifiableList<?>) o).items));
    }

    @Override
    public int hashCode() {
        return items.hashCode();
    }
}
