/*
 * Runs the single-azimuth mask calculation over the mesa terrain. It compares the elevation found
 * toward the mesa with the geometric angle to the mesa's near edge. It also checks that the
 * calculation refuses an observer with no terrain beneath it.
 */
package agi.foundation.terrain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import agi.foundation.Localization;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.geometry.shapes.Ellipsoid;

import org.junit.jupiter.api.Test;

@SuppressWarnings("deprecation")
class AzimuthElevationMaskCalculationTest {
    private final MesaTerrain m_terrain = new MesaTerrain();
    private final Cartographic m_observer = MesaTerrain.OBSERVER;

    @Test
    void maskRisesToTheMesaEdgeTowardItAndStaysLevelAwayFromIt() {
        // The search runs past the mesa into the area without data, whose samples are skipped.
        AzimuthElevationMaskCalculation calculation = new AzimuthElevationMaskCalculation(m_terrain, m_observer,
                1e-5, 0.02);

        // Azimuth 0 points due north, straight at the mesa 0.01 rad away.
        ElevationMask toward = calculation.computeElevationMask(0.0);
        Ellipsoid shape = m_terrain.getShape();
        Cartesian observer = shape.cartographicToCartesian(m_observer);
        Cartesian edge = shape.cartographicToCartesian(new Cartographic(MesaTerrain.CENTER_LONGITUDE,
                MesaTerrain.CENTER_LATITUDE - MesaTerrain.RADIUS, MesaTerrain.HEIGHT));
        Cartesian toEdge = Cartesian.subtract(edge, observer);
        // Elevation is measured above the plane normal to the observer's geodetic normal, as the
        // asin of the normal component of the unit vector to the near edge. For an edge about 51
        // km away that rises 1000 m, less roughly 200 m of curvature drop, this comes to about
        // 0.016 rad.
        double expected = Math.asin(Ellipsoid.surfaceNormal(m_observer).dot(toEdge) / toEdge.getMagnitude());
        assertEquals(0.0, toward.getAzimuth());
        assertEquals(expected, toward.getElevation(), 5e-5);
        assertTrue(toward.size() >= 2, "the first sample and the mesa's rise are recorded");

        ElevationMask away = calculation.computeElevationMask(Math.PI);
        // Due south the level ground curves below the observer's horizontal plane, so no sample
        // rises above zero.
        assertTrue(away.getElevation() <= 0.0);
        assertEquals(1, away.size(), "level ground curving away records only the first sample");
    }

    @Test
    void firstSampleWithoutTerrainIsRefused() {
        // 0.715 rad lies north of NO_DATA_LATITUDE, so the provider returns NaN at the observer's
        // own location.
        Cartographic outside = new Cartographic(MesaTerrain.CENTER_LONGITUDE, MesaTerrain.NO_DATA_LATITUDE + 0.005, 0.0);
        AzimuthElevationMaskCalculation calculation = new AzimuthElevationMaskCalculation(m_terrain, outside, 1e-5,
                0.02);

        IllegalStateException e = assertThrows(IllegalStateException.class,
                () -> calculation.computeElevationMask(0.0));
        // Comparing against the localized text checks the cause of the refusal, not just the
        // exception type.
        assertEquals(Localization.getAzElMaskNotCenteredOnTerrain(), e.getMessage());
    }
}
