package agi.foundation.terrain;

import agi.foundation.celestial.CentralBody;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.infrastructure.CopyContext;

import javax.annotation.Nonnull;

/**
 * A read-only azimuth-elevation mask: the elevation masks around an observer, ordered by
 * azimuth from 0 to 2 pi.
 */
public interface IAzimuthElevationMask extends Iterable<ElevationMask> {
    /**
     * Gets the highest elevation angle obscured by terrain at an azimuth.
     *
     * @param azimuthAngle The azimuth, in radians from 0 to 2 pi.
     * @param quantum How close, in radians, an entry's azimuth must lie to be used as it is.
     * @return The elevation angle, in radians.
     */
    double getMaximumObscuredElevation(double azimuthAngle, double quantum);

    /**
     * Gets the position of the observer.
     */
    @Nonnull
    Cartographic getPosition();

    /**
     * Gets the central body of the observer's position, or {@code null} when none was given.
     */
    CentralBody getCentralBody();

    /**
     * Gets the index of an elevation mask in this mask.
     *
     * @param elevationMask The elevation mask.
     * @return Its index, or -1 when this mask does not hold it.
     */
    int indexOf(ElevationMask elevationMask);

    /**
     * Gets the elevation mask at an index.
     *
     * @param index The index.
     * @return The elevation mask.
     */
    ElevationMask get(int index);

    /**
     * Gets whether this mask holds an elevation mask.
     *
     * @param elevationMask The elevation mask.
     * @return Whether this mask holds it.
     */
    boolean contains(ElevationMask elevationMask);

    /**
     * Copies the elevation masks into an array.
     *
     * @param array The array.
     * @param arrayIndex The index in the array at which the first goes.
     */
    void copyTo(ElevationMask[] array, int arrayIndex);

    /**
     * Gets the number of elevation masks.
     */
    int getCount();

    /**
     * Clones this mask using a copy context.
     *
     * @param context The context that controls the copy.
     * @return The copy.
     */
    Object clone(CopyContext context);
}
