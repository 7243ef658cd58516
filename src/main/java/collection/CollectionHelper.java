package collection;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class CollectionHelper {
    private CollectionHelper() {}

    /**
     * Walks a collection by position. Subclasses say how to read and remove the element at an index.
     */
    public abstract static class IndexIterator<T> implements Iterator<T> {
        private int size;
        private int index;
        private boolean canRemove;

        protected IndexIterator(int size) {
            this.size = size;
        }

        protected abstract T elementAt(int index);

        protected abstract void removeAt(int index);

        @Override public boolean hasNext() {
            return index < size;
        }

        @Override public T next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            canRemove = true;
            return elementAt(index++);
        }

        @Override public void remove() {
            if (!canRemove) {
                throw new IllegalStateException();
            }
            removeAt(--index);
            size--;
            canRemove = false;
        }
    }
}
