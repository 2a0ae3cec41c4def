// Stand-in for the core library's exception for an invalid property, which is not here.
package agi.foundation;

/**
 * Thrown when a property holds a value that the operation cannot use.
 */
public class PropertyInvalidException extends IllegalStateException {
    private static final long serialVersionUID = 1L;

    /**
     * Initializes the exception.
     *
     * @param property The name of the invalid property.
     * @param message What is wrong with it.
     */
    public PropertyInvalidException(String property, String message) {
        super(property + ": " + message);
    }

    /**
     * Checks that a property's value is greater than zero.
     *
     * @param value The value.
     * @param property The name of the property.
     * @exception PropertyInvalidException The value is not greater than zero.
     */
    public static void validateGreaterThanZero(double value, String property) {
        if (!(value > 0.0)) {
            throw new PropertyInvalidException(property, Localization.getValueMustBePositive());
        }
    }

    /**
     * Checks that a property has a value.
     *
     * @param value The value.
     * @param property The name of the property.
     * @exception PropertyInvalidException The value is {@code null}.
     */
    public static void validateNonNull(Object value, String property) {
        if (value == null) {
            throw new PropertyInvalidException(property, "The property must be set.");
        }
    }
}
