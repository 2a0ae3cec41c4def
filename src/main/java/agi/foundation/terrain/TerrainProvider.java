package agi.foundation.terrain;

import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.geometry.shapes.Ellipsoid;

/**
 * Provides terrain heights over a shape. Callers hand in their own subclasses, which read the
 * heights from whatever source they hold.
 */
public abstract class TerrainProvider {
    /**
     * Gets the shape that the terrain heights are measured from.
     */
    public abstract Ellipsoid getShape();

    /**
     * Gets the reference frame fixed to the shape, in which positions over the terrain are given.
     */
    public abstract ReferenceFrame getShapeFixedFrame();

    /**
     * Gets the height of the terrain above the shape at a location.
     *
     * @param longitude The longitude, in radians.
     * @param latitude The geodetic latitude, in radians.
     * @return The height above the shape, in meters, or {@code Double.NaN} where there is no
     *         terrain.
     */
    public abstract double getHeightRelativeToShape(double longitude, double latitude);

    /**
     * Gets the smallest spacing between the terrain's samples, in radians, or 0 when it is not
     * known.
     */
    public abstract double getMinimumSampleSpacing();
}
