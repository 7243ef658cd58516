package collection;

import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Iterator;

/**
 * A set kept in one array, for the few elements it is meant for. Its iterator is an
 * {@link CollectionHelper.IndexIterator}.
 */
public final class CompactSet<E> extends AbstractSet<E> {
    private Object[] items = new Object[4];
    private int size;

    @Override public boolean add(E e) {
        if (contains(e)) {
            return false;
        }
        if (size == items.length) {
            items = Arrays.copyOf(items, size * 2);
        }
        items[size++] = e;
        return true;
    }

    @Override public int size() {
        return size;
    }

    @Override public Iterator<E> iterator() {
        return new CollectionHelper.IndexIterator<E>(size) {
            @SuppressWarnings("unchecked")
            @Override protected E elementAt(int index) {
                return (E) items[index];
            }

            @Override protected void removeAt(int index) {
                System.arraycopy(items, index + 1, items, index, size - index - 1);
                items[--size] = null;
            }
        };
    }
}
