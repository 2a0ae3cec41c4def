// Stand-in for the core library's null argument exception, which is not here.
package agi.foundation.compatibility;

/**
 * Thrown when an argument that must be set is {@code null}.
 */
public class ArgumentNullException extends ArgumentException {
    private static final long serialVersionUID = 1L;

    /**
     * Initializes the exception.
     *
     * @param paramName The name of the argument.
     */
    public ArgumentNullException(String paramName) {
        super("The value cannot be null.", paramName);
    }
}
