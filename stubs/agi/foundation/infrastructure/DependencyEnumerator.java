// Plain stand-in for the core library's dependency enumerator, which is not here.
package agi.foundation.infrastructure;

/**
 * Visits the objects that a definitional object depends on. Whoever walks the dependencies
 * supplies a subclass and hands it to
 * {@link DefinitionalObject#enumerateDependencies(DependencyEnumerator)}.
 */
public abstract class DependencyEnumerator {
    /**
     * Visits one dependency.
     *
     * @param obj The object depended on; may be {@code null}.
     */
    public abstract void enumerateAnyObject(Object obj);
}
