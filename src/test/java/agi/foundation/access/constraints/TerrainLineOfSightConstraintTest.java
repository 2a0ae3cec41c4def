/*
 * Checks that each of the three constructor forms tested throws LicenseException, even with null
 * arguments, so no constraint can be built without a licence.
 */
package agi.foundation.access.constraints;

import static org.junit.jupiter.api.Assertions.assertThrows;

import agi.foundation.ComponentLibrary.LicenseException;
import agi.foundation.access.LinkRole;

import org.junit.jupiter.api.Test;

class TerrainLineOfSightConstraintTest {
    @Test
    void eachPublicConstructorStopsAtTheLicence() {
        assertThrows(LicenseException.class, () -> new TerrainLineOfSightConstraint());
        assertThrows(LicenseException.class, () -> new TerrainLineOfSightConstraint(null));
        assertThrows(LicenseException.class,
                () -> new TerrainLineOfSightConstraint(null, LinkRole.getDefault(), null));
    }
}
