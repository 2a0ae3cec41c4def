// Stand-in for the core library's licensing entry point, which is not here. No licence exists
// in this build, so every licence check refuses: nothing makes it pass.
package agi.foundation;

/**
 * Gives access to the licensed components of the library.
 */
public final class ComponentLibrary {
    private static final LicensedComponent s_terrainAnalysis = new LicensedComponent("Terrain Analysis");

    private ComponentLibrary() {
    }

    /**
     * Gets the terrain analysis component, whose licence each public job checks.
     *
     * @return The terrain analysis component.
     */
    public static LicensedComponent getTerrainAnalysis() {
        return s_terrainAnalysis;
    }

    /**
     * A component of the library that runs only under a licence.
     */
    public static final class LicensedComponent {
        private final String m_name;

        private LicensedComponent(String name) {
            m_name = name;
        }

        /**
         * Checks the licence for this component.
         *
         * @exception LicenseException always: no licence is installed in this build.
         */
        public void validateLicense() {
            throw new LicenseException("No valid license for " + m_name
                    + " is installed, so this operation is refused.");
        }
    }

    /**
     * Thrown when a licensed component is used without a valid licence.
     */
    public static final class LicenseException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        /**
         * Initializes the exception with a message.
         *
         * @param message The message that says what was refused.
         */
        public LicenseException(String message) {
            super(message);
        }
    }
}
