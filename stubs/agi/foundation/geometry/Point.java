// Plain stand-in for the core library's point, which is not here. Callers subclass it to give
// their own positions.
package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;

/**
 * A position that may move with time.
 */
public abstract class Point {
    /**
     * Gets an evaluator of this point's position, in the one reference frame there is.
     *
     * @param group The group in which to create the evaluator.
     * @return The evaluator.
     */
    public abstract PointEvaluator getEvaluator(EvaluatorGroup group);
}
