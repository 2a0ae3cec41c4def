// Stand-in for the core library's progress interface, which is not here; callers implement it.
package agi.foundation;

/**
 * Receives the progress of a long calculation and may ask for it to stop.
 */
public interface ITrackCalculationProgress {
    /**
     * Reports how far the calculation has come.
     *
     * @param percentComplete The percentage done, from 0 to 100.
     * @param message A message about the progress, or {@code null}.
     */
    void reportProgress(int percentComplete, String message);

    /**
     * Gets whether the calculation should stop as soon as it can.
     */
    boolean getCancellationPending();
}
