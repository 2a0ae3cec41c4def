// Stand-in for the core library's hash code helper, which is not here.
package agi.foundation.infrastructure;

import java.util.Arrays;

/**
 * Hash code helpers.
 */
public final class HashCode {
    private HashCode() {
    }

    /**
     * Combines several hash codes into one, in an order-dependent way.
     *
     * @param hashCodes The hash codes.
     * @return The combined hash code.
     */
    public static int combine(int... hashCodes) {
        return Arrays.hashCode(hashCodes);
    }
}
