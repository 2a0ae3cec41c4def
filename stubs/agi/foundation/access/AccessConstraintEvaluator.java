// Plain stand-in for the core library's access constraint evaluator, which is not here.
package agi.foundation.access;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.Motion1;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.time.JulianDate;

import javax.annotation.Nonnull;

/**
 * Evaluates the value of an access constraint at a time.
 */
public abstract class AccessConstraintEvaluator extends Evaluator<Double> {
    private double m_tolerance = 1e-8;

    /**
     * Initializes the evaluator in a group.
     *
     * @param group The group in which the evaluator is created.
     */
    protected AccessConstraintEvaluator(@Nonnull EvaluatorGroup group) {
        super(group);
    }

    /**
     * Initializes the evaluator as a copy of another.
     *
     * @param existing The evaluator to copy.
     * @param context The context that controls the copy.
     */
    protected AccessConstraintEvaluator(@Nonnull AccessConstraintEvaluator existing, @Nonnull CopyContext context) {
        super(existing, context);
        m_tolerance = existing.m_tolerance;
    }

    /**
     * Gets the tolerance to which the constraint's value is found. Defaults to 1e-8.
     */
    public double getTolerance() {
        return m_tolerance;
    }

    /**
     * Sets the tolerance to which the constraint's value is found.
     *
     * @param value The tolerance.
     */
    public void setTolerance(double value) {
        m_tolerance = value;
    }

    /**
     * Gets the time at which the constraint suggests sampling next. By default there is no
     * suggestion, which is told by returning the given time.
     *
     * @param time The current time.
     * @return The suggested time, or {@code time} itself for no suggestion.
     */
    @Nonnull
    public JulianDate getNextSampleSuggestion(@Nonnull JulianDate time) {
        return time;
    }

    /**
     * Computes the constraint's value and, up to an order, its derivatives.
     *
     * @param time The time.
     * @param order The highest derivative wanted.
     * @return The value followed by the derivatives the evaluator gives.
     */
    @Nonnull
    public abstract Motion1<Double> evaluate(@Nonnull JulianDate time, int order);
}
