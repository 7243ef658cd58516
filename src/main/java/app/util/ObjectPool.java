/*
 * Holds a two-slot object array and creates a map when the class loads.
 */
package app.util;

import androidx.collection.SimpleArrayMap;

public class ObjectPool {
    public final Object[] pool = new Object[2];

    static {
        new SimpleArrayMap<>();
    }
}
