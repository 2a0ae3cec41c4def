// Stand-in for the core library's collection algorithms, which are not here.
package agi.foundation.infrastructure;

import java.util.Comparator;
import java.util.List;

/**
 * Algorithms over lists.
 */
public final class CollectionAlgorithms {
    private CollectionAlgorithms() {
    }

    /**
     * Searches a sorted list for a key. The key, which may be {@code null}, is always passed to
     * the comparer as its first argument, and the list's element as the second.
     *
     * @param list The list, sorted by the comparer.
     * @param key The key to find.
     * @param comparer Compares the key with an element.
     * @param <T> The type of the elements.
     * @return The index of an element equal to the key, else the bitwise complement of the index
     *         at which the key would be inserted.
     */
    public static <T> int binarySearch(List<T> list, T key, Comparator<? super T> comparer) {
        int low = 0;
        int high = list.size() - 1;
        while (low <= high) {
            int middle = (low + high) >>> 1;
            int order = comparer.compare(key, list.get(middle));
            if (order == 0) {
                return middle;
            }
            if (order < 0) {
                high = middle - 1;
            } else {
                low = middle + 1;
            }
        }
        return ~low;
    }
}
