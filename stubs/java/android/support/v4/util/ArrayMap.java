/*
 * Stand-in for the support library's ArrayMap, which transitionseverywhere 1.8.1 calls at run time
 * and which is not served: it hands on to androidx.collection, and is a java.util.Map as the
 * library uses it.
 */
package android.support.v4.util;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ArrayMap<K, V> extends SimpleArrayMap<K, V> implements Map<K, V> {

    public ArrayMap() {
    }

    public ArrayMap(SimpleArrayMap<K, V> map) {
        super(map);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Copies, not the support library's live views: edits never reach the map.
     */
    @Override
    public Set<K> keySet() {
        Set<K> keys = new LinkedHashSet<>();
        for (int i = 0; i < size(); i++) {
            keys.add(keyAt(i));
        }
        return keys;
    }

    @Override
    public Collection<V> values() {
        Collection<V> values = new ArrayList<>();
        for (int i = 0; i < size(); i++) {
            values.add(valueAt(i));
        }
        return values;
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        Set<Map.Entry<K, V>> entries = new LinkedHashSet<>();
        for (int i = 0; i < size(); i++) {
            entries.add(new AbstractMap.SimpleImmutableEntry<>(keyAt(i), valueAt(i)));
        }
        return entries;
    }
}
