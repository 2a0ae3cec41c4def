// Stand-in for the core library's thread-safety interface, which is not here.
package agi.foundation.infrastructure;

/**
 * An object that tells whether it may be used from several threads at once.
 */
public interface IThreadAware {
    /**
     * Gets whether the object may be used from several threads at once.
     */
    boolean getIsThreadSafe();
}
