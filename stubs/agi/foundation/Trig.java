// Stand-in for the core library's trigonometry helpers, which are not here: a working
// replacement with the member that this library calls.
package agi.foundation;

/**
 * Angle conversions.
 */
public final class Trig {
    private Trig() {
    }

    /**
     * Converts an angle given in degrees, minutes and seconds to radians. All parts carry the
     * sign of the angle.
     *
     * @param degrees The whole degrees.
     * @param minutes The whole arc minutes.
     * @param seconds The whole arc seconds.
     * @param fractionalSeconds Further arc seconds, which may hold a fraction.
     * @return The angle in radians.
     */
    public static double degreesMinutesSecondsToRadians(int degrees, int minutes, int seconds, double fractionalSeconds) {
        double totalDegrees = degrees + minutes / 60.0 + (seconds + fractionalSeconds) / 3600.0;
        return Math.toRadians(totalDegrees);
    }
}
