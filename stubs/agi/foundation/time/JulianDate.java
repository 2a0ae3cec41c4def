// Plain stand-in for the core library's Julian date, which is not here. It holds one double,
// so near the present epoch it resolves times to some tens of microseconds.
package agi.foundation.time;

import javax.annotation.Nonnull;

/**
 * An immutable instant, given as a Julian day number with its fraction.
 */
public final class JulianDate implements Comparable<JulianDate> {
    private static final double SECONDS_PER_DAY = 86400.0;

    private final double m_totalDays;

    /**
     * Initializes the date from its Julian day number and fraction.
     *
     * @param totalDays The days since noon, 1 January 4713 BC; infinite values stand for the
     *                  ends of time.
     */
    public JulianDate(double totalDays) {
        m_totalDays = totalDays;
    }

    /**
     * Gets the date a number of seconds after this one.
     *
     * @param seconds The seconds to add; negative to go back.
     * @return The new date.
     */
    @Nonnull
    public JulianDate addSeconds(double seconds) {
        return new JulianDate(m_totalDays + seconds / SECONDS_PER_DAY);
    }

    /**
     * Compares this date with another.
     *
     * @param other The other date.
     * @return Negative, zero or positive as this date is before, at or after the other.
     */
    @Override
    public int compareTo(@Nonnull JulianDate other) {
        return Double.compare(m_totalDays, other.m_totalDays);
    }
}
