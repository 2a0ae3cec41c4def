// Plain stand-in for the core library's displacement vector, which is not here.
package agi.foundation.geometry;

import agi.foundation.Evaluator;
import agi.foundation.EvaluatorGroup;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import java.util.function.BinaryOperator;

import javax.annotation.Nonnull;

/**
 * The vector from one point to another.
 */
public class VectorDisplacement {
    private final Point m_initial;
    private final Point m_terminal;

    /**
     * Initializes the vector from one point to another.
     *
     * @param initial The point the vector starts at.
     * @param terminal The point the vector ends at.
     */
    public VectorDisplacement(@Nonnull Point initial, @Nonnull Point terminal) {
        m_initial = initial;
        m_terminal = terminal;
    }

    /**
     * Gets an evaluator of the vector: the terminal point's position less the initial one's.
     * The evaluator owns, and closes, the two point evaluators it creates.
     *
     * @param group The group in which to create the evaluator.
     * @return The evaluator.
     */
    @Nonnull
    public Evaluator<Cartesian> getEvaluator(@Nonnull EvaluatorGroup group) {
        return new CombinedEvaluator(group, m_terminal.getEvaluator(group), m_initial.getEvaluator(group),
                Cartesian::subtract);
    }

    /**
     * Combines the values of two evaluators, which it owns, and takes its other properties from
     * both.
     */
    static final class CombinedEvaluator extends PointEvaluator {
        private final Evaluator<Cartesian> m_first;
        private final Evaluator<Cartesian> m_second;
        private final BinaryOperator<Cartesian> m_combine;
        private boolean m_isDisposed;

        CombinedEvaluator(EvaluatorGroup group, Evaluator<Cartesian> first, Evaluator<Cartesian> second,
                BinaryOperator<Cartesian> combine) {
            super(group);
            m_first = first;
            m_second = second;
            m_combine = combine;
        }

        @Override
        public Cartesian evaluate(@Nonnull JulianDate date) {
            return m_combine.apply(m_first.evaluate(date), m_second.evaluate(date));
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection consider) {
            return EvaluatorHelper.getAvailabilityIntervals(consider, m_first, m_second);
        }

        @Override
        public boolean getIsTimeVarying() {
            return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_first, m_second);
        }

        @Override
        public boolean getIsThreadSafe() {
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_first, m_second);
        }

        @Override
        protected void dispose(boolean disposing) {
            if (!m_isDisposed && disposing) {
                m_isDisposed = true;
                m_first.close();
                m_second.close();
            }
        }
    }
}
