// Stand-in for the core library's localized messages, which are not here: the messages that
// this library uses, in plain English.
package agi.foundation;

/**
 * Gives the messages that the library reports in its exceptions.
 */
public final class Localization {
    private Localization() {
    }

    /**
     * Gets the message for an azimuth-elevation mask whose first sample misses the terrain.
     */
    public static String getAzElMaskNotCenteredOnTerrain() {
        return "The azimuth-elevation mask is not centered on terrain: the terrain provider has no height there.";
    }

    /**
     * Gets the message for a value that must be greater than zero.
     */
    public static String getValueMustBePositive() {
        return "The value must be positive.";
    }

    /**
     * Gets the message for an azimuth-elevation mask without entries at azimuths 0 and 2 pi.
     */
    public static String getAzimuthElevationMaskImproperlyDefined() {
        return "The azimuth-elevation mask is improperly defined: it needs entries at azimuths 0 and 2 pi.";
    }

    /**
     * Gets the message for a maximum that is less than its minimum.
     */
    public static String getMaximumCannotBeLessThanMinimum() {
        return "The maximum cannot be less than the minimum.";
    }

    /**
     * Gets the message for a value that must not be greater than zero.
     */
    public static String getValueCannotBePositive() {
        return "The value cannot be positive.";
    }

    /**
     * Gets the message for a value that must not be less than zero.
     */
    public static String getValueCannotBeNegative() {
        return "The value cannot be negative.";
    }
}
