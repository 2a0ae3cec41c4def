// Plain stand-in for the core library's service provider interface, which is not here.
package agi.foundation;

/**
 * An object that offers services, such as its location, by type.
 */
public interface IServiceProvider {
    /**
     * Gets the service of the given type.
     *
     * @param serviceType The type of the service wanted.
     * @return The service, or {@code null} when this object does not provide it.
     */
    Object getService(Class<?> serviceType);
}
