// Plain stand-in for the core library's point offset by a vector, which is not here.
package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;
import agi.foundation.coordinates.Cartesian;

import javax.annotation.Nonnull;

/**
 * The point reached by moving from a point along a vector.
 */
public class PointVectorToPoint extends Point {
    private final VectorDisplacement m_vector;
    private final Point m_point;

    /**
     * Initializes the point reached from {@code point} by {@code vector}.
     *
     * @param vector The vector to move by.
     * @param point The point to start from.
     */
    public PointVectorToPoint(@Nonnull VectorDisplacement vector, @Nonnull Point point) {
        m_vector = vector;
        m_point = point;
    }

    /**
     * Gets an evaluator of the starting point's position plus the vector. The evaluator owns,
     * and closes, the two evaluators it creates.
     *
     * @param group The group in which to create the evaluator.
     * @return The evaluator.
     */
    @Override
    @Nonnull
    public PointEvaluator getEvaluator(@Nonnull EvaluatorGroup group) {
        return new VectorDisplacement.CombinedEvaluator(group, m_point.getEvaluator(group),
                m_vector.getEvaluator(group), Cartesian::add);
    }
}
