// Stand-in for the core library's UnitCartesian type, which is not here: a working replacement
// with the members that this library calls. Instances come from Cartesian.normalize.
package agi.foundation.coordinates;

/**
 * An immutable set of three rectangular coordinates of unit length: a direction.
 */
public final class UnitCartesian {
    final double m_x;
    final double m_y;
    final double m_z;

    /**
     * Holds coordinates that the caller has already divided by their length.
     */
    UnitCartesian(double x, double y, double z) {
        m_x = x;
        m_y = y;
        m_z = z;
    }

    /**
     * Computes the dot product of this direction and a vector.
     *
     * @param other The vector.
     * @return The dot product.
     */
    public double dot(Cartesian other) {
        return m_x * other.getX() + m_y * other.getY() + m_z * other.getZ();
    }

    /**
     * Computes the angle between this direction and another, from 0 to pi.
     *
     * @param other The other direction.
     * @return The angle between the two, in radians.
     */
    public double angleBetween(UnitCartesian other) {
        Cartesian a = Cartesian.toCartesian(this);
        Cartesian b = Cartesian.toCartesian(other);
        // atan2 keeps full precision for nearly parallel and nearly opposite directions.
        return Math.atan2(a.cross(b).getMagnitude(), a.dot(b));
    }

    /**
     * Multiplies a direction by a scalar.
     *
     * @param scalar The scalar.
     * @param unit The direction.
     * @return The vector of length {@code scalar} along {@code unit}.
     */
    public static Cartesian multiply(double scalar, UnitCartesian unit) {
        return new Cartesian(scalar * unit.m_x, scalar * unit.m_y, scalar * unit.m_z);
    }

    /**
     * Multiplies a direction by a scalar.
     *
     * @param unit The direction.
     * @param scalar The scalar.
     * @return The vector of length {@code scalar} along {@code unit}.
     */
    public static Cartesian multiply(UnitCartesian unit, double scalar) {
        return multiply(scalar, unit);
    }
}
