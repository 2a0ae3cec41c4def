// Plain stand-in for the core library's access constraint base class, which is not here.
package agi.foundation.access;

import agi.foundation.EvaluatorGroup;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.HashCode;

import javax.annotation.Nonnull;

/**
 * A condition that must hold for access between objects. A constraint builds an evaluator of
 * its value into a query.
 */
public abstract class AccessConstraint extends DefinitionalObject {
    private int m_evaluationOrder;
    @Nonnull
    private final AccessConstraintSampling m_sampling;

    /**
     * Initializes a constraint with default settings.
     */
    protected AccessConstraint() {
        m_sampling = new AccessConstraintSampling();
    }

    /**
     * Initializes a constraint as a copy of another, with its own copy of the sampling settings.
     *
     * @param existing The constraint to copy.
     * @param context The context that controls the copy.
     */
    protected AccessConstraint(@Nonnull AccessConstraint existing, @Nonnull CopyContext context) {
        super(existing, context);
        m_evaluationOrder = existing.m_evaluationOrder;
        m_sampling = new AccessConstraintSampling();
        m_sampling.setUseFunctionSamplingSuggestion(existing.m_sampling.getUseFunctionSamplingSuggestion());
    }

    /**
     * Gets where this constraint comes among others when a query evaluates them; lower values
     * come first. Defaults to 0.
     */
    public final int getEvaluationOrder() {
        return m_evaluationOrder;
    }

    /**
     * Sets where this constraint comes among others when a query evaluates them.
     *
     * @param value The order; lower values come first.
     * @exception IllegalStateException This constraint is frozen.
     */
    public final void setEvaluationOrder(int value) {
        throwIfFrozen();
        m_evaluationOrder = value;
    }

    /**
     * Gets the sampling settings, which this constraint owns.
     */
    @Nonnull
    public final AccessConstraintSampling getSampling() {
        return m_sampling;
    }

    /**
     * Compares the settings of this base class, then the subclass's through
     * {@link #checkForSameDefinition(AccessConstraint)}.
     *
     * @param other The other object.
     * @return {@code true} when the two have the same definition.
     */
    @Override
    protected final boolean checkForSameDefinition(DefinitionalObject other) {
        AccessConstraint o = other instanceof AccessConstraint ? (AccessConstraint) other : null;
        return o != null
                && m_evaluationOrder == o.m_evaluationOrder
                && m_sampling.getUseFunctionSamplingSuggestion() == o.m_sampling.getUseFunctionSamplingSuggestion()
                && checkForSameDefinition(o);
    }

    /**
     * Compares the settings of a subclass with another constraint's.
     *
     * @param other The other constraint.
     * @return {@code true} when the two have the same definition.
     */
    protected abstract boolean checkForSameDefinition(AccessConstraint other);

    /**
     * Combines this base class's settings with the class hash.
     *
     * @return The hash code.
     */
    @Override
    protected int computeCurrentDefinitionHashCode() {
        return HashCode.combine(super.computeCurrentDefinitionHashCode(),
                m_evaluationOrder,
                Boolean.hashCode(m_sampling.getUseFunctionSamplingSuggestion()));
    }

    /**
     * Builds the evaluator of this constraint into a query.
     *
     * @param builder The query builder that receives the evaluator.
     * @param group The group in which to create the evaluator.
     */
    public abstract void buildQueryEvaluator(ConstraintQueryBuilder builder, EvaluatorGroup group);
}
