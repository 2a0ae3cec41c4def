// Plain stand-in for the core library's time interval collection, which is not here.
package agi.foundation.time;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * A set of times, held as closed intervals. Intervals may overlap; the set is their union.
 */
public class TimeIntervalCollection {
    private final List<JulianDate[]> m_intervals = new ArrayList<>();

    /**
     * Gets a new collection holding all times.
     *
     * @return One interval from minus infinity to plus infinity.
     */
    @Nonnull
    public static TimeIntervalCollection getInfinite() {
        TimeIntervalCollection result = new TimeIntervalCollection();
        result.add(new JulianDate(Double.NEGATIVE_INFINITY), new JulianDate(Double.POSITIVE_INFINITY));
        return result;
    }

    /**
     * Adds a closed interval.
     *
     * @param start The first time in the interval.
     * @param stop The last time in the interval.
     */
    public void add(@Nonnull JulianDate start, @Nonnull JulianDate stop) {
        m_intervals.add(new JulianDate[] { start, stop });
    }

    /**
     * Gets whether a time is in this collection.
     *
     * @param date The time.
     * @return {@code true} when some interval holds the time, its ends included.
     */
    public boolean contains(@Nonnull JulianDate date) {
        for (JulianDate[] interval : m_intervals) {
            if (interval[0].compareTo(date) <= 0 && date.compareTo(interval[1]) <= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the times that are in both this collection and another.
     *
     * @param other The other collection.
     * @return A new collection; neither input is changed.
     */
    @Nonnull
    public TimeIntervalCollection intersect(@Nonnull TimeIntervalCollection other) {
        TimeIntervalCollection result = new TimeIntervalCollection();
        for (JulianDate[] a : m_intervals) {
            for (JulianDate[] b : other.m_intervals) {
                JulianDate start = a[0].compareTo(b[0]) >= 0 ? a[0] : b[0];
                JulianDate stop = a[1].compareTo(b[1]) <= 0 ? a[1] : b[1];
                if (start.compareTo(stop) <= 0) {
                    result.add(start, stop);
                }
            }
        }
        return result;
    }
}
