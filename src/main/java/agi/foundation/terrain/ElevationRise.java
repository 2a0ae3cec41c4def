package agi.foundation.terrain;

import java.util.Objects;

/**
 * A point along an azimuth at which the terrain rises to a new highest elevation angle, as seen
 * from the observer.
 */
public final class ElevationRise {
    private final double m_range;
    private final double m_elevation;

    /**
     * Initializes a rise.
     *
     * @param range The distance from the observer to the terrain point, in meters.
     * @param elevation The elevation angle of the terrain point, in radians.
     */
    public ElevationRise(double range, double elevation) {
        m_range = range;
        m_elevation = elevation;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ElevationRise)) {
            return false;
        }
        ElevationRise other = (ElevationRise) obj;
        return Double.compare(m_range, other.m_range) == 0 && Double.compare(m_elevation, other.m_elevation) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_range, m_elevation);
    }
}
