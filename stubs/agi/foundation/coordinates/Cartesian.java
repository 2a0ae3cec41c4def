// Stand-in for the core library's Cartesian type, which is not here: a working replacement
// with the members that this library calls.
package agi.foundation.coordinates;

/**
 * An immutable set of three rectangular coordinates.
 */
public final class Cartesian {
    private final double m_x;
    private final double m_y;
    private final double m_z;

    /**
     * Initializes a set of coordinates from the values given.
     *
     * @param x The linear coordinate along the x-axis.
     * @param y The linear coordinate along the y-axis.
     * @param z The linear coordinate along the z-axis.
     */
    public Cartesian(double x, double y, double z) {
        m_x = x;
        m_y = y;
        m_z = z;
    }

    /**
     * Gets the linear coordinate along the x-axis.
     */
    public double getX() {
        return m_x;
    }

    /**
     * Gets the linear coordinate along the y-axis.
     */
    public double getY() {
        return m_y;
    }

    /**
     * Gets the linear coordinate along the z-axis.
     */
    public double getZ() {
        return m_z;
    }

    /**
     * Gets the length of the vector these coordinates describe.
     */
    public double getMagnitude() {
        return Math.sqrt(dot(this));
    }

    /**
     * Gets whether all three coordinates are zero.
     */
    public boolean getHasZeroMagnitude() {
        return m_x == 0.0 && m_y == 0.0 && m_z == 0.0;
    }

    /**
     * Computes the dot product of this vector and another.
     *
     * @param other The other vector.
     * @return The dot product.
     */
    public double dot(Cartesian other) {
        return m_x * other.m_x + m_y * other.m_y + m_z * other.m_z;
    }

    /**
     * Computes the cross product of this vector and another.
     *
     * @param other The vector on the right of the product.
     * @return This vector crossed with {@code other}.
     */
    public Cartesian cross(Cartesian other) {
        return new Cartesian(m_y * other.m_z - m_z * other.m_y,
                m_z * other.m_x - m_x * other.m_z,
                m_x * other.m_y - m_y * other.m_x);
    }

    /**
     * Gets the unit vector in the direction of this one.
     *
     * @return The direction of this vector.
     */
    public UnitCartesian normalize() {
        return normalize(new double[1]);
    }

    /**
     * Gets the unit vector in the direction of this one, and this vector's length.
     *
     * @param magnitude Receives the length of this vector in its first element.
     * @return The direction of this vector.
     */
    public UnitCartesian normalize(double[] magnitude) {
        magnitude[0] = getMagnitude();
        return new UnitCartesian(m_x / magnitude[0], m_y / magnitude[0], m_z / magnitude[0]);
    }

    /**
     * Adds two vectors.
     *
     * @param left The first vector.
     * @param right The second vector.
     * @return The sum.
     */
    public static Cartesian add(Cartesian left, Cartesian right) {
        return new Cartesian(left.m_x + right.m_x, left.m_y + right.m_y, left.m_z + right.m_z);
    }

    /**
     * Subtracts one vector from another.
     *
     * @param left The vector subtracted from.
     * @param right The vector to subtract.
     * @return {@code left} less {@code right}.
     */
    public static Cartesian subtract(Cartesian left, Cartesian right) {
        return new Cartesian(left.m_x - right.m_x, left.m_y - right.m_y, left.m_z - right.m_z);
    }

    /**
     * Converts a unit vector to a set of rectangular coordinates.
     *
     * @param unit The unit vector.
     * @return The same vector as plain coordinates.
     */
    public static Cartesian toCartesian(UnitCartesian unit) {
        return new Cartesian(unit.m_x, unit.m_y, unit.m_z);
    }
}
