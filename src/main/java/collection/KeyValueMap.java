package collection;

import java.util.HashMap;

/**
 * A plain key-value map.
 */
public class KeyValueMap<K, V> extends HashMap<K, V> {}
