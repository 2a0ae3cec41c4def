// Plain stand-in for the core library's geometry transformer, which is not here. There is one
// reference frame, without rotation, so observing a point in it is the point's own evaluator.
package agi.foundation.geometry;

import agi.foundation.EvaluatorGroup;

import javax.annotation.Nonnull;

/**
 * Gives the positions of points as seen in reference frames.
 */
public final class GeometryTransformer {
    private GeometryTransformer() {
    }

    /**
     * Gets an evaluator of a point's position in a frame.
     *
     * @param point The point.
     * @param frame The frame to observe it in.
     * @param group The group in which to create the evaluator.
     * @return The evaluator.
     */
    @Nonnull
    public static PointEvaluator observePoint(@Nonnull Point point, @Nonnull ReferenceFrame frame,
                                              @Nonnull EvaluatorGroup group) {
        return point.getEvaluator(group);
    }
}
