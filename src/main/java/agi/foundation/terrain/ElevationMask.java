package agi.foundation.terrain;

import java.util.ArrayList;
import java.util.Objects;

/**
 * The terrain along one azimuth from an observer: the rises in elevation angle in order of
 * range, and the highest elevation angle found.
 */
public class ElevationMask extends ArrayList<ElevationRise> {
    private static final long serialVersionUID = 1L;

    private double m_azimuth;
    private double m_elevation;

    /**
     * Initializes an empty mask at azimuth 0 and elevation 0.
     */
    public ElevationMask() {
    }

    /**
     * Initializes an empty mask.
     *
     * @param azimuth The azimuth, in radians.
     * @param elevation The elevation angle, in radians.
     */
    public ElevationMask(double azimuth, double elevation) {
        m_azimuth = azimuth;
        m_elevation = elevation;
    }

    /**
     * Gets the azimuth, in radians clockwise from north.
     */
    public double getAzimuth() {
        return m_azimuth;
    }

    /**
     * Sets the azimuth, in radians clockwise from north.
     */
    public void setAzimuth(double value) {
        m_azimuth = value;
    }

    /**
     * Gets the highest elevation angle of the terrain along the azimuth, in radians.
     */
    public double getElevation() {
        return m_elevation;
    }

    /**
     * Sets the highest elevation angle of the terrain along the azimuth, in radians.
     */
    public void setElevation(double value) {
        m_elevation = value;
    }

    /**
     * Two masks are equal when their azimuths, elevations and rises are.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ElevationMask)) {
            return false;
        }
        ElevationMask other = (ElevationMask) obj;
        return Double.compare(m_azimuth, other.m_azimuth) == 0 && Double.compare(m_elevation, other.m_elevation) == 0
                && super.equals(other);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_azimuth, m_elevation, super.hashCode());
    }
}
