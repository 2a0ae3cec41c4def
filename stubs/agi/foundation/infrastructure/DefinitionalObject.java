// Plain stand-in for the core library's definitional object base class, which is not here.
package agi.foundation.infrastructure;

import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * An object defined by its settings: two such objects of the same class with the same settings
 * have the same definition. Once frozen, an object refuses changes.
 */
public abstract class DefinitionalObject {
    private boolean m_isFrozen;

    /**
     * Initializes an object that is not frozen.
     */
    protected DefinitionalObject() {
    }

    /**
     * Initializes an object as a copy of another. The copy is not frozen, even when the original is.
     *
     * @param existing The object to copy.
     * @param context The context that controls the copy.
     */
    protected DefinitionalObject(@Nonnull DefinitionalObject existing, @Nonnull CopyContext context) {
    }

    /**
     * Makes this object refuse any further change.
     */
    public final void freeze() {
        m_isFrozen = true;
    }

    /**
     * Throws when this object is frozen. Every setter calls this first.
     *
     * @exception IllegalStateException This object is frozen.
     */
    protected final void throwIfFrozen() {
        if (m_isFrozen) {
            throw new IllegalStateException("This object is frozen and cannot be changed.");
        }
    }

    /**
     * Copies this object.
     *
     * @param context The context that controls the copy.
     * @return The copy.
     */
    public abstract Object clone(CopyContext context);

    /**
     * Gets whether another object is of the same class as this one and has the same definition.
     *
     * @param other The other object.
     * @return {@code true} when the two have the same definition.
     */
    public final boolean isSameDefinition(Object other) {
        if (other == this) {
            return true;
        }
        return other != null && other.getClass() == getClass()
                && checkForSameDefinition((DefinitionalObject) other);
    }

    /**
     * Compares this object's definition with another's of the same class.
     *
     * @param other The other object.
     * @return {@code true} when the two have the same definition.
     */
    protected abstract boolean checkForSameDefinition(DefinitionalObject other);

    /**
     * Gets a hash code of this object's definition, equal for objects of the same definition.
     */
    public final int getDefinitionHashCode() {
        return computeCurrentDefinitionHashCode();
    }

    /**
     * Computes the hash code of this object's definition. Subclasses combine their settings
     * with this; the base covers the class only.
     *
     * @return The hash code.
     */
    protected int computeCurrentDefinitionHashCode() {
        return getClass().getName().hashCode();
    }

    /**
     * Visits the objects this object depends on. The base has none.
     *
     * @param enumerator The visitor.
     */
    public void enumerateDependencies(DependencyEnumerator enumerator) {
        // No dependencies in the base class.
    }

    /**
     * Gets whether two objects have the same definition: definitional objects by
     * {@link #isSameDefinition(Object)}, others by {@code equals}.
     *
     * @param first The first object, or {@code null}.
     * @param second The second object, or {@code null}.
     * @return {@code true} when the two are the same definition.
     */
    public static boolean areSameDefinition(Object first, Object second) {
        if (first instanceof DefinitionalObject) {
            return ((DefinitionalObject) first).isSameDefinition(second);
        }
        return Objects.equals(first, second);
    }

    /**
     * Gets whether two numbers are the same definition, as {@link Double#equals(Object)} has it.
     *
     * @param first The first number.
     * @param second The second number.
     * @return {@code true} when the two are the same.
     */
    public static boolean areSameDefinition(double first, double second) {
        return Double.compare(first, second) == 0;
    }

    /**
     * Gets the definition hash code of an object: a definitional object's
     * {@link #getDefinitionHashCode()}, else its {@code hashCode}, or 0 for {@code null}.
     *
     * @param obj The object, or {@code null}.
     * @return The hash code.
     */
    public static int getDefinitionHashCode(Object obj) {
        if (obj instanceof DefinitionalObject) {
            return ((DefinitionalObject) obj).getDefinitionHashCode();
        }
        return Objects.hashCode(obj);
    }

    /**
     * Gets the definition hash code of a number, consistent with
     * {@link #areSameDefinition(double, double)}.
     *
     * @param value The number.
     * @return The hash code.
     */
    public static int getDefinitionHashCode(double value) {
        return Double.hashCode(value);
    }
}
