// Stand-in for the core library's argument exception, which is not here.
package agi.foundation.compatibility;

/**
 * Thrown when an argument holds a value that a method cannot use.
 */
public class ArgumentException extends IllegalArgumentException {
    private static final long serialVersionUID = 1L;

    /**
     * Initializes the exception.
     *
     * @param message What is wrong with the argument.
     * @param paramName The name of the argument.
     */
    public ArgumentException(String message, String paramName) {
        super(paramName == null ? message : message + " (Parameter '" + paramName + "')");
    }
}
