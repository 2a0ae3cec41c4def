// Stand-in for the core library's value-and-derivatives holder, which is not here.
package agi.foundation;

/**
 * A value and, optionally, its derivatives.
 *
 * @param <T> The type of the value.
 */
public final class Motion1<T> {
    private final T[] m_values;

    /**
     * Initializes from the value followed by its derivatives in increasing order.
     *
     * @param values The value and its derivatives.
     */
    public Motion1(T[] values) {
        m_values = values.clone();
    }

}
