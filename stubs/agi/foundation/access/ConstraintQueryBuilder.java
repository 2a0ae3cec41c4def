// Plain stand-in for the core library's constraint query builder, which is not here.
package agi.foundation.access;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Collects the evaluators that access constraints build for a query.
 */
public class ConstraintQueryBuilder {
    private final List<AccessConstraintEvaluator> m_constraintFunctions = new ArrayList<>();

    /**
     * Adds the evaluator of a constraint.
     *
     * @param evaluator The evaluator.
     */
    public void addConstraintFunction(@Nonnull AccessConstraintEvaluator evaluator) {
        m_constraintFunctions.add(evaluator);
    }

    /**
     * Gets the evaluators added so far, in the order they were added, as a read-only view.
     */
    @Nonnull
    public List<AccessConstraintEvaluator> getConstraintFunctions() {
        return Collections.unmodifiableList(m_constraintFunctions);
    }
}
