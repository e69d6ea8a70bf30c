/*
 * Stand-in for the support library's LongSparseArray, which transitionseverywhere 1.8.1 calls at
 * run time and which is not served: it hands on to androidx.collection.
 */
package android.support.v4.util;

public class LongSparseArray<E> extends androidx.collection.LongSparseArray<E> {
}
