// Plain stand-in for the core library's point evaluator, which is not here.
package agi.foundation.geometry;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.coordinates.Cartesian;

import javax.annotation.Nonnull;

/**
 * Computes the position of a {@link Point} at a time.
 */
public abstract class PointEvaluator extends Evaluator<Cartesian> {
    /**
     * Initializes the evaluator in a group.
     *
     * @param group The group in which the evaluator is created.
     */
    protected PointEvaluator(@Nonnull EvaluatorGroup group) {
        super(group);
    }
}
