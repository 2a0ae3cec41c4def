// Plain stand-in for the core library's access constraint sampling settings, which are not here.
package agi.foundation.access;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * How an access constraint is sampled in time. Each constraint owns one.
 */
public final class AccessConstraintSampling {
    private boolean m_useFunctionSamplingSuggestion;

    AccessConstraintSampling() {
    }

    /**
     * Gets whether the constraint's evaluator suggests when to sample next. Defaults to
     * {@code false}.
     */
    public boolean getUseFunctionSamplingSuggestion() {
        return m_useFunctionSamplingSuggestion;
    }

    /**
     * Sets whether the constraint's evaluator suggests when to sample next.
     *
     * @param value {@code true} to have it suggest.
     */
    public void setUseFunctionSamplingSuggestion(boolean value) {
        m_useFunctionSamplingSuggestion = value;
    }

    /**
     * Gets an evaluator that suggests the next sample time from how fast the direction of the
     * link turns. It compares the link's displacement at a time and one second later, takes the
     * angle between the two as the rate of turn, and gives the time at which the direction will
     * have turned by {@code angle}. When the direction does not turn, it gives the time it was
     * asked at, meaning no suggestion.
     *
     * @param constraint The link constraint whose link is followed.
     * @param angle The angle to turn through between samples, in radians.
     * @param group The group in which to create the evaluator.
     * @return The evaluator.
     */
    @Nonnull
    public static Evaluator<JulianDate> getNextStepFromRelativeMotionEvaluator(@Nonnull ILinkConstraint constraint,
                                                                              double angle,
                                                                              @Nonnull EvaluatorGroup group) {
        Evaluator<Cartesian> displacement =
                AccessConstraintHelper.getDisplacementVectorForLinkConstraint(constraint).getEvaluator(group);
        return new NextStepEvaluator(group, displacement, angle);
    }

    private static final class NextStepEvaluator extends Evaluator<JulianDate> {
        private final Evaluator<Cartesian> m_displacement;
        private final double m_angle;
        private boolean m_isDisposed;

        NextStepEvaluator(EvaluatorGroup group, Evaluator<Cartesian> displacement, double angle) {
            super(group);
            m_displacement = displacement;
            m_angle = angle;
        }

        @Override
        public JulianDate evaluate(@Nonnull JulianDate date) {
            Cartesian now = m_displacement.evaluate(date);
            Cartesian later = m_displacement.evaluate(date.addSeconds(1.0));
            // Radians turned in one second.
            double rate = now.normalize().angleBetween(later.normalize());
            if (!(rate > 0.0)) {
                return date;
            }
            return date.addSeconds(m_angle / rate);
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consider) {
            return EvaluatorHelper.getAvailabilityIntervals(consider, m_displacement);
        }

        @Override
        public boolean getIsThreadSafe() {
            return m_displacement.getIsThreadSafe();
        }

        @Override
        protected void dispose(boolean disposing) {
            if (!m_isDisposed && disposing) {
                m_isDisposed = true;
                m_displacement.close();
            }
        }
    }
}
