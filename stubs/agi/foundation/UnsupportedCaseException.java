// Stand-in for the core library's exception for an unhandled case, which is not here.
package agi.foundation;

/**
 * Thrown when a computation meets a case that it does not handle.
 */
public class UnsupportedCaseException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Initializes the exception with a standard message.
     */
    public UnsupportedCaseException() {
        super("This case is not supported.");
    }
}
