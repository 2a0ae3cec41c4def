// Plain stand-in for the core library's service helper, which is not here.
package agi.foundation.infrastructure;

import agi.foundation.IServiceProvider;
import agi.foundation.TypeLiteral;

import javax.annotation.Nonnull;

/**
 * Gets services from service providers.
 */
public final class ServiceHelper {
    private ServiceHelper() {
    }

    /**
     * Gets a service that a provider must offer.
     *
     * @param serviceType The type of the service, such as
     *                    {@code new TypeLiteral<ILocationPointService>(){}}.
     * @param serviceProvider The provider.
     * @param <T> The type of the service.
     * @return The service.
     * @exception IllegalStateException The provider does not offer the service.
     */
    @Nonnull
    public static <T> T getService(@Nonnull TypeLiteral<T> serviceType, @Nonnull IServiceProvider serviceProvider) {
        Class<?> rawType = serviceType.getRawType();
        Object service = serviceProvider.getService(rawType);
        if (service == null) {
            throw new IllegalStateException("The object does not provide the service " + rawType.getName() + ".");
        }
        @SuppressWarnings("unchecked")
        T result = (T) rawType.cast(service);
        return result;
    }
}
