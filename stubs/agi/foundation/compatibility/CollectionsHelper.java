// Stand-in for the core library's collection helpers, which are not here.
package agi.foundation.compatibility;

import java.util.List;

/**
 * Collection operations.
 */
public final class CollectionsHelper {
    private CollectionsHelper() {
    }

    /**
     * Copies every element of a list into an array.
     *
     * @param list The list to copy.
     * @param array The array to copy into.
     * @param arrayIndex The index in the array at which the first element goes.
     * @param <T> The type of the elements.
     */
    public static <T> void copyTo(List<? extends T> list, T[] array, int arrayIndex) {
        for (int i = 0; i < list.size(); i++) {
            array[arrayIndex + i] = list.get(i);
        }
    }
}
