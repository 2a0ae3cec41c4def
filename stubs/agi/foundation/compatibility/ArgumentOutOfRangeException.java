// Stand-in for the core library's out-of-range argument exception, which is not here.
package agi.foundation.compatibility;

/**
 * Thrown when an argument lies outside the range that a method accepts.
 */
public class ArgumentOutOfRangeException extends ArgumentException {
    private static final long serialVersionUID = 1L;

    /**
     * Initializes the exception.
     *
     * @param paramName The name of the argument.
     * @param message What is wrong with the argument.
     */
    public ArgumentOutOfRangeException(String paramName, String message) {
        super(message, paramName);
    }
}
