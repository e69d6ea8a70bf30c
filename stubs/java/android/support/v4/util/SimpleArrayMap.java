/*
 * Stand-in for the support library's SimpleArrayMap, which transitionseverywhere 1.8.1 calls at run
 * time and which is not served: it hands on to androidx.collection.
 */
package android.support.v4.util;

public class SimpleArrayMap<K, V> extends androidx.collection.SimpleArrayMap<K, V> {

    public SimpleArrayMap() {
    }

    public SimpleArrayMap(SimpleArrayMap<K, V> map) {
        super(map);
    }
}
