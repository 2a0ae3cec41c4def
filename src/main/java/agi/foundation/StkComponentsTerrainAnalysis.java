package agi.foundation;

/**
 * Represents STK Components Terrain Analysis and its version information.
 */
public final class StkComponentsTerrainAnalysis {
    /**
     * The STK Components Terrain Analysis version.
     */
    public static final String Version = "21.1.408.0";

    /**
     * The STK Components Terrain Analysis display version.
     */
    public static final String DisplayVersion = "2021 r1";

    /**
     * Private so the class is never instantiated; it only carries version constants.
     */
    private StkComponentsTerrainAnalysis() {}
}
