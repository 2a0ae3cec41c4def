// Plain stand-in for the core library's evaluator helper, which is not here.
package agi.foundation.infrastructure;

import agi.foundation.Evaluator;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * Combines the properties of the evaluators that another evaluator is made of. Every helper
 * skips {@code null} evaluators, so optional parts can be passed as they are.
 */
public final class EvaluatorHelper {
    private EvaluatorHelper() {
    }

    /**
     * Gets the times, within those considered, at which all the evaluators are available.
     *
     * @param consider The times to consider, or {@code null} for all times.
     * @param evaluators The evaluators; {@code null} entries are skipped.
     * @return The times at which every evaluator is available.
     */
    @Nonnull
    public static TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consider,
                                                                  Evaluator<?>... evaluators) {
        TimeIntervalCollection result = consider;
        for (Evaluator<?> evaluator : evaluators) {
            if (evaluator != null) {
                // Each evaluator narrows what the ones before it left.
                result = evaluator.getAvailabilityIntervals(result);
            }
        }
        return result == null ? TimeIntervalCollection.getInfinite() : result;
    }

    /**
     * Gets whether all the evaluators are available at a time.
     *
     * @param date The time.
     * @param evaluators The evaluators; {@code null} entries are skipped.
     * @return {@code true} when none is unavailable then.
     */
    public static boolean allEvaluatorsAreAvailable(@Nonnull JulianDate date, Evaluator<?>... evaluators) {
        for (Evaluator<?> evaluator : evaluators) {
            if (evaluator != null && !evaluator.isAvailable(date)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gets whether any of the evaluators gives values that change with time.
     *
     * @param evaluators The evaluators; {@code null} entries are skipped.
     * @return {@code true} when at least one is time-varying.
     */
    public static boolean anyEvaluatorIsTimeVarying(Evaluator<?>... evaluators) {
        for (Evaluator<?> evaluator : evaluators) {
            if (evaluator != null && evaluator.getIsTimeVarying()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets whether all the evaluators may be used from several threads at once.
     *
     * @param evaluators The evaluators; {@code null} entries are skipped.
     * @return {@code true} when none is unsafe.
     */
    public static boolean allEvaluatorsAreThreadSafe(Evaluator<?>... evaluators) {
        for (Evaluator<?> evaluator : evaluators) {
            if (evaluator != null && !evaluator.getIsThreadSafe()) {
                return false;
            }
        }
        return true;
    }
}
