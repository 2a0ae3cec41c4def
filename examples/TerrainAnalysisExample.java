/*
 * Builds a terrain provider for one smooth hill and runs it through ray intersection,
 * line-of-sight checks and azimuth-elevation masks, printing each result. The nested provider
 * answers the shape, frame, height and sample-spacing queries. The main method builds every
 * position from the hill's fixed centre and hands each position, with the provider, to one job
 * after another. All the jobs sit in one try block, so the first RuntimeException, such as a
 * licence refusal, skips the remaining jobs and prints its message instead.
 */
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.coordinates.UnitCartesian;
import agi.foundation.geometry.ReferenceFrame;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.terrain.AzimuthElevationMask;
import agi.foundation.terrain.DelayedTerrainAzimuthElevationMask;
import agi.foundation.terrain.TerrainAlongLine;
import agi.foundation.terrain.TerrainAzimuthElevationMask;
import agi.foundation.terrain.TerrainProvider;

/**
 * Calls each public job of the library over one smooth hill on an Earth-sized ellipsoid.
 */
public final class TerrainAnalysisExample {
    /**
     * Centre of the hill in radians; both the provider's height function and every position built
     * in main derive from these two values.
     */
    private static final double HILL_LONGITUDE = Math.toRadians(10.0);
    private static final double HILL_LATITUDE = Math.toRadians(45.0);

    /**
     * A hill 3000 m high whose height falls off with the square of the angular distance from its
     * top, over an ellipsoid that is flat elsewhere.
     */
    static final class HillTerrain extends TerrainProvider {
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
            // Longitude offsets are scaled by the cosine of the hill's latitude so that east and
            // north offsets are comparable angles and the hill comes out round rather than
            // stretched east to west.
            double east = (longitude - HILL_LONGITUDE) * Math.cos(HILL_LATITUDE);
            double north = latitude - HILL_LATITUDE;
            // A Gaussian of width 0.01 rad gives 3000 m at the top, 3000/e, about 1104 m, at 0.01
            // rad away, and 3000·e^-4, about 55 m, at 0.02 rad, so the ground never quite falls to
            // zero.
            return 3000.0 * Math.exp(-(east * east + north * north) / (0.01 * 0.01));
        }

        @Override
        public double getMinimumSampleSpacing() {
            // One arcsecond expressed in radians, about 4.85e-6.
            return Math.toRadians(1.0 / 3600.0);
        }
    }

    public static void main(String[] args) {
        HillTerrain terrain = new HillTerrain();
        Ellipsoid shape = terrain.getShape();
        try {
            // A ray from 10 km above the hill's top, aimed straight down.
            Cartographic above = new Cartographic(HILL_LONGITUDE, HILL_LATITUDE, 10000.0);
            // Negating the geodetic surface normal gives the local downward direction, and
            // normalize restores a unit vector for the ray direction.
            UnitCartesian down = UnitCartesian.multiply(-1.0, Ellipsoid.surfaceNormal(above)).normalize();
            Cartographic hit = TerrainAlongLine.computeTerrainIntersection(above, down, 1.0, 20000.0, terrain);
            // describe prints a null result as nowhere.
            System.out.println("Ray meets the terrain at " + describe(hit));

            // A line of sight across the hill, between two points on its flanks 100 m above the ellipsoid.
            Cartographic south = new Cartographic(HILL_LONGITUDE, HILL_LATITUDE - 0.02, 100.0);
            // The straight chord between points 0.04 rad apart sags about 1.27 km below the
            // ellipsoid at its middle, so the 3000 m hill stands across it.
            Cartographic north = new Cartographic(HILL_LONGITUDE, HILL_LATITUDE + 0.02, 100.0);
            double angle = TerrainAlongLine.computeElevationAngleAboveTerrain(south, north, terrain);
            System.out.printf("Line of sight clears the terrain by %.4f deg%n", Math.toDegrees(angle));
            // The result is in the shape-fixed Cartesian frame, so it is converted back to
            // longitude, latitude and height before printing.
            Cartesian highest = TerrainAlongLine.computePositionWithMaximumElevationAngle(south, north, terrain);
            System.out.println("Highest terrain point along it: " + describe(shape.cartesianToCartographic(highest)));

            // Masks at a point south of the hill: north looks toward it, south away from it.
            Cartographic observer = new Cartographic(HILL_LONGITUDE, HILL_LATITUDE - 0.02,
                    terrain.getHeightRelativeToShape(HILL_LONGITUDE, HILL_LATITUDE - 0.02));
            // The observer stands on the terrain itself, about 55 m up and 0.02 rad south of the
            // top, and 360 is the azimuth step count; azimuth 0 is north, toward the hill, and PI
            // is south, away from it.
            AzimuthElevationMask mask = TerrainAzimuthElevationMask.compute(terrain, observer, 360, 1e-4, 0.05);
            // A quantum of 1e-6 rad lets an entry within that distance of the queried azimuth be
            // used without interpolation.
            printMask("Computed mask", mask.getMaximumObscuredElevation(0.0, 1e-6),
                    mask.getMaximumObscuredElevation(Math.PI, 1e-6));
            // Built with the same arguments as the computed mask, so the two printouts can be
            // compared directly.
            DelayedTerrainAzimuthElevationMask delayed = TerrainAzimuthElevationMask.createDelayedMask(terrain, observer,
                    360, 1e-4, 0.05);
            printMask("Delayed mask", delayed.getMaximumObscuredElevation(0.0, 1e-6),
                    delayed.getMaximumObscuredElevation(Math.PI, 1e-6));
        } catch (RuntimeException e) {
            // Reached from whichever job throws first; every job after it is skipped.
            System.out.println("Refused: " + e.getMessage());
        }
    }

    private static String describe(Cartographic position) {
        if (position == null) {
            return "nowhere";
        }
        // Angles are printed in degrees to five places and the height in metres.
        return String.format("longitude %.5f deg, latitude %.5f deg, height %.1f m", Math.toDegrees(position.getLongitude()),
                Math.toDegrees(position.getLatitude()), position.getHeight());
    }

    private static void printMask(String name, double towardHill, double awayFromHill) {
        System.out.printf("%s: %.4f deg toward the hill, %.4f deg away from it%n", name, Math.toDegrees(towardHill),
                Math.toDegrees(awayFromHill));
    }
}
