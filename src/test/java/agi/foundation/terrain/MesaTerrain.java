package agi.foundation.terrain;

import agi.foundation.coordinates.Cartographic;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.geometry.shapes.Ellipsoid;

/**
 * Test terrain on an Earth-sized ellipsoid: a flat-topped mesa of HEIGHT meters within RADIUS
 * radians of its centre, level ground around it, and no data north of NO_DATA_LATITUDE.
 */
final class MesaTerrain extends TerrainProvider {
    static final double CENTER_LONGITUDE = 0.2;
    static final double CENTER_LATITUDE = 0.7;
    static final double RADIUS = 0.002;
    static final double HEIGHT = 1000.0;
    static final double NO_DATA_LATITUDE = 0.71;
    // 0.01 rad (about 64 km) due south of the mesa's centre, on the level ground.
    static final Cartographic OBSERVER = new Cartographic(CENTER_LONGITUDE, CENTER_LATITUDE - 0.01, 0.0);

    private final Ellipsoid m_shape = new Ellipsoid(6378137.0, 6378137.0, 6356752.314245);
    private final ReferenceFrame m_frame = new ReferenceFrame();

    @Override
    public Ellipsoid getShape() {
        return m_shape;
    }

    @Override
    public ReferenceFrame getShapeFixedFrame() {
        return m_frame;
    }

    @Override
    public double getHeightRelativeToShape(double longitude, double latitude) {
        if (latitude > NO_DATA_LATITUDE) {
            return Double.NaN;
        }
        double east = (longitude - CENTER_LONGITUDE) * Math.cos(CENTER_LATITUDE);
        return Math.hypot(east, latitude - CENTER_LATITUDE) <= RADIUS ? HEIGHT : 0.0;
    }

    @Override
    public double getMinimumSampleSpacing() {
        return 0.0;
    }
}
