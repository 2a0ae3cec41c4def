// Stand-in for the core library's Cartographic type, which is not here: a working replacement
// with the members that this library calls.
package agi.foundation.coordinates;

/**
 * An immutable position given by longitude, latitude and height above a shape.
 */
public final class Cartographic {
    private final double m_longitude;
    private final double m_latitude;
    private final double m_height;

    /**
     * Initializes the position at longitude, latitude and height zero.
     */
    public Cartographic() {
        this(0.0, 0.0, 0.0);
    }

    /**
     * Initializes a position from the values given.
     *
     * @param longitude The longitude, in radians.
     * @param latitude The geodetic latitude, in radians.
     * @param height The height above the shape, in meters.
     */
    public Cartographic(double longitude, double latitude, double height) {
        m_longitude = longitude;
        m_latitude = latitude;
        m_height = height;
    }

    /**
     * Gets the longitude, in radians.
     */
    public double getLongitude() {
        return m_longitude;
    }

    /**
     * Gets the geodetic latitude, in radians.
     */
    public double getLatitude() {
        return m_latitude;
    }

    /**
     * Gets the height above the shape, in meters.
     */
    public double getHeight() {
        return m_height;
    }
}
