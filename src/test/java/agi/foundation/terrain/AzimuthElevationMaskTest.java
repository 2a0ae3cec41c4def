/*
 * Checks how an azimuth-elevation mask interpolates by azimuth. It tests the static bracket helper
 * on hand-picked pairs and the lookup that binary-searches the entries for an azimuth's brackets.
 * It also tests the refusal of masks that do not span 0 to 2 pi.
 */
package agi.foundation.terrain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import agi.foundation.Localization;
import agi.foundation.coordinates.Cartographic;

import org.junit.jupiter.api.Test;

class AzimuthElevationMaskTest {
    /**
     * Reads its arguments as azimuth, elevation pairs, so an odd count fails on the missing
     * elevation.
     */
    private static AzimuthElevationMask maskOf(double... azimuthsAndElevations) {
        AzimuthElevationMask mask = new AzimuthElevationMask(new Cartographic());
        for (int i = 0; i < azimuthsAndElevations.length; i += 2) {
            mask.add(new ElevationMask(azimuthsAndElevations[i], azimuthsAndElevations[i + 1]));
        }
        return mask;
    }

    @Test
    void bracketWithinTheQuantumIsUsedAsItIsElseTheBracketsAreInterpolated() {
        ElevationMask minus = new ElevationMask(1.0, 0.1);
        ElevationMask plus = new ElevationMask(2.0, 0.3);

        // 1.05 lies within 0.1 of the lower entry's 1.0, so that entry's 0.1 comes back unchanged.
        assertEquals(0.1, AzimuthElevationMask.getMaximumObscuredElevation(minus, plus, 1.05, 0.1));
        assertEquals(0.3, AzimuthElevationMask.getMaximumObscuredElevation(minus, plus, 1.95, 0.1));
        // 1.25 is outside both quanta, so the fraction is 0.25 and the result is 0.1 + 0.25 × 0.2
        // = 0.15.
        assertEquals(0.15, AzimuthElevationMask.getMaximumObscuredElevation(minus, plus, 1.25, 0.1), 1e-15);
    }

    @Test
    void maskFindsTheBracketsOfAnAzimuth() {
        AzimuthElevationMask mask = maskOf(0.0, 0.0, Math.PI, 0.4, 2 * Math.PI, 0.0);

        // PI/2 falls halfway between 0 and PI, giving half of 0.4.
        assertEquals(0.2, mask.getMaximumObscuredElevation(Math.PI / 2, 1e-9), 1e-15);
        // An exact hit makes the same entry both brackets, so even a zero quantum returns 0.4.
        assertEquals(0.4, mask.getMaximumObscuredElevation(Math.PI, 0.0));
        // 1.75 PI is a fraction 0.75 of the way from PI to 2 PI, so the result is 0.4 - 0.75 × 0.4
        // = 0.1.
        assertEquals(0.1, mask.getMaximumObscuredElevation(1.75 * Math.PI, 1e-9), 1e-15);
    }

    @Test
    void maskWithoutBothEndsIsRefused() {
        // The last entry sits at PI, not 2 PI, so the lookup refuses the mask before it searches.
        AzimuthElevationMask open = maskOf(0.0, 0.0, Math.PI, 0.4);

        IllegalStateException e = assertThrows(IllegalStateException.class,
                () -> open.getMaximumObscuredElevation(1.0, 1e-9));
        assertEquals(Localization.getAzimuthElevationMaskImproperlyDefined(), e.getMessage());
        // An empty mask fails the same end check.
        assertThrows(IllegalStateException.class, () -> maskOf().getMaximumObscuredElevation(1.0, 1e-9));
    }
}
