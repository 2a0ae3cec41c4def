/*
 * Checks the order of checks in the three line jobs: a null provider throws ArgumentNullException
 * before any licence check, and a real provider then stops at LicenseException.
 */
package agi.foundation.terrain;

import static org.junit.jupiter.api.Assertions.assertThrows;

import agi.foundation.ComponentLibrary.LicenseException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.coordinates.UnitCartesian;

import org.junit.jupiter.api.Test;

class TerrainAlongLineTest {
    @Test
    void eachJobRefusesANullProviderThenStopsAtTheLicence() {
        MesaTerrain terrain = new MesaTerrain();
        Cartographic start = new Cartographic(MesaTerrain.CENTER_LONGITUDE, MesaTerrain.CENTER_LATITUDE - 0.01, 100.0);
        Cartographic end = new Cartographic(MesaTerrain.CENTER_LONGITUDE, MesaTerrain.CENTER_LATITUDE + 0.005, 100.0);
        // Any unit vector serves here, since each call is expected to end in an exception.
        UnitCartesian down = new Cartesian(0.0, 0.0, -1.0).normalize();

        assertThrows(ArgumentNullException.class,
                () -> TerrainAlongLine.computeTerrainIntersection(start, down, 1.0, 1000.0, null));
        assertThrows(ArgumentNullException.class,
                () -> TerrainAlongLine.computeElevationAngleAboveTerrain(start, end, null));
        assertThrows(ArgumentNullException.class,
                () -> TerrainAlongLine.computePositionWithMaximumElevationAngle(start, end, null));

        // The same arguments with the mesa provider pass the null check and so reach the licence
        // check.
        assertThrows(LicenseException.class,
                () -> TerrainAlongLine.computeTerrainIntersection(start, down, 1.0, 1000.0, terrain));
        assertThrows(LicenseException.class,
                () -> TerrainAlongLine.computeElevationAngleAboveTerrain(start, end, terrain));
        assertThrows(LicenseException.class,
                () -> TerrainAlongLine.computePositionWithMaximumElevationAngle(start, end, terrain));
    }
}
