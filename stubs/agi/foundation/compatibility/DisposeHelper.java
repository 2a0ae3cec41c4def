// Stand-in for the core library's disposal helper, which is not here.
package agi.foundation.compatibility;

/**
 * Releases objects that hold resources.
 */
public final class DisposeHelper {
    private DisposeHelper() {
    }

    /**
     * Closes the object if it is {@link AutoCloseable}; does nothing otherwise.
     *
     * @param obj The object to release, or {@code null}.
     */
    public static void dispose(Object obj) {
        if (obj instanceof AutoCloseable) {
            try {
                ((AutoCloseable) obj).close();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
