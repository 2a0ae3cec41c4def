// Plain stand-in for the core library's evaluator base class, which is not here.
package agi.foundation;

import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * Computes a value that depends on time. Close an evaluator when done with it: it may own other
 * evaluators, which it then closes.
 *
 * @param <T> The type of the value.
 */
public abstract class Evaluator<T> implements AutoCloseable {
    /**
     * Initializes an evaluator in a group.
     *
     * @param group The group in which the evaluator is created.
     */
    protected Evaluator(@Nonnull EvaluatorGroup group) {
    }

    /**
     * Initializes an evaluator as a copy of another. The base class has no state to copy.
     *
     * @param existing The evaluator to copy.
     * @param context The context that controls the copy.
     */
    protected Evaluator(@Nonnull Evaluator<T> existing, @Nonnull CopyContext context) {
    }

    /**
     * Computes the value at a time.
     *
     * @param date The time.
     * @return The value at that time.
     */
    public abstract T evaluate(@Nonnull JulianDate date);

    /**
     * Gets the times at which this evaluator can be evaluated, within the times considered. By
     * default an evaluator is available at all times.
     *
     * @param consider The times to consider, or {@code null} to consider all times.
     * @return The times considered at which this evaluator is available.
     */
    public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consider) {
        TimeIntervalCollection infinite = TimeIntervalCollection.getInfinite();
        return consider == null ? infinite : consider.intersect(infinite);
    }

    /**
     * Gets whether this evaluator can be evaluated at a time. By default this reads the
     * evaluator's availability intervals.
     *
     * @param date The time.
     * @return {@code true} when the evaluator is available then.
     */
    public boolean isAvailable(@Nonnull JulianDate date) {
        return getAvailabilityIntervals(null).contains(date);
    }

    /**
     * Gets whether the value may change with time. Defaults to {@code true}, which is always safe.
     */
    public boolean getIsTimeVarying() {
        return true;
    }

    /**
     * Gets whether this evaluator may be used from several threads at once. Defaults to
     * {@code false}, which is always safe.
     */
    public boolean getIsThreadSafe() {
        return false;
    }

    /**
     * Releases what this evaluator holds.
     */
    @Override
    public void close() {
        dispose(true);
    }

    /**
     * Releases what this evaluator holds. The base class holds nothing, so by default this does
     * nothing; subclasses that own evaluators close them here.
     *
     * @param disposing {@code true} when called from {@link #close()}.
     */
    protected void dispose(boolean disposing) {
        // Nothing to release in the base class.
    }
}
