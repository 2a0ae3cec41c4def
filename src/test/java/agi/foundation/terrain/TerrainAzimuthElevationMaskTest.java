/*
 * Checks how the two mask factories order their argument checks against the licence check. Both
 * refuse a null provider first. Only createDelayedMask rejects a zero step count before the
 * licence refusal.
 */
package agi.foundation.terrain;

import static org.junit.jupiter.api.Assertions.assertThrows;

import agi.foundation.ComponentLibrary.LicenseException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ArgumentOutOfRangeException;
import agi.foundation.coordinates.Cartographic;

import org.junit.jupiter.api.Test;

class TerrainAzimuthElevationMaskTest {
    private final MesaTerrain m_terrain = new MesaTerrain();
    private final Cartographic m_observer = MesaTerrain.OBSERVER;

    @Test
    void computeChecksItsProviderThenStopsAtTheLicence() {
        assertThrows(ArgumentNullException.class,
                () -> TerrainAzimuthElevationMask.compute(null, m_observer, 36, 1e-4, 0.02));
        // The step count is checked only behind the licence check.
        assertThrows(LicenseException.class,
                () -> TerrainAzimuthElevationMask.compute(m_terrain, m_observer, 0, 1e-4, 0.02));
        // The six-argument overload with a null last argument is likewise not refused before the
        // licence check.
        assertThrows(LicenseException.class,
                () -> TerrainAzimuthElevationMask.compute(m_terrain, m_observer, 36, 1e-4, 0.02, null));
    }

    @Test
    void createDelayedMaskChecksItsArgumentsThenStopsAtTheLicence() {
        assertThrows(ArgumentNullException.class,
                () -> TerrainAzimuthElevationMask.createDelayedMask(null, m_observer, 36, 1e-4, 0.02));
        // A step count of 0 is out of range for the delayed mask and is refused before the licence
        // is checked.
        assertThrows(ArgumentOutOfRangeException.class,
                () -> TerrainAzimuthElevationMask.createDelayedMask(m_terrain, m_observer, 0, 1e-4, 0.02));
        assertThrows(LicenseException.class,
                () -> TerrainAzimuthElevationMask.createDelayedMask(m_terrain, m_observer, 36, 1e-4, 0.02));
    }
}
