package agi.foundation.terrain;

import agi.foundation.Localization;
import agi.foundation.celestial.CentralBody;
import agi.foundation.compatibility.CollectionsHelper;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.infrastructure.CollectionAlgorithms;
import agi.foundation.infrastructure.CopyContext;

import java.util.ArrayList;
import java.util.Comparator;

import javax.annotation.Nonnull;

/**
 * The elevation masks around an observer, ordered by azimuth. A complete mask holds entries at
 * azimuths 0 and 2 pi.
 */
public class AzimuthElevationMask extends ArrayList<ElevationMask> implements IAzimuthElevationMask {
    private static final long serialVersionUID = 1L;

    private static final Comparator<ElevationMask> s_azimuthComparer = Comparator.comparingDouble(ElevationMask::getAzimuth);

    private final CentralBody m_centralBody;
    @Nonnull
    private Cartographic m_position;

    /**
     * Initializes an empty mask for an observer at longitude, latitude and height zero.
     */
    public AzimuthElevationMask() {
        this(new Cartographic());
    }

    /**
     * Initializes an empty mask.
     *
     * @param position The position of the observer.
     */
    public AzimuthElevationMask(@Nonnull Cartographic position) {
        this(null, position);
    }

    /**
     * Initializes an empty mask.
     *
     * @param centralBody The central body of the observer's position.
     * @param position The position of the observer.
     */
    public AzimuthElevationMask(CentralBody centralBody, @Nonnull Cartographic position) {
        m_centralBody = centralBody;
        m_position = position;
    }

    @Nonnull
    @Override
    public Cartographic getPosition() {
        return m_position;
    }

    /**
     * Sets the position of the observer.
     */
    public void setPosition(@Nonnull Cartographic value) {
        m_position = value;
    }

    @Override
    public CentralBody getCentralBody() {
        return m_centralBody;
    }

    @Override
    public int indexOf(ElevationMask elevationMask) {
        return super.indexOf(elevationMask);
    }

    @Override
    public boolean contains(ElevationMask elevationMask) {
        return super.contains(elevationMask);
    }

    @Override
    public void copyTo(ElevationMask[] array, int arrayIndex) {
        CollectionsHelper.copyTo(this, array, arrayIndex);
    }

    @Override
    public int getCount() {
        return size();
    }

    @Override
    public Object clone(CopyContext context) {
        AzimuthElevationMask copy = new AzimuthElevationMask(m_centralBody, m_position);
        context.addObjectMapping(this, copy);
        for (ElevationMask mask : this) {
            ElevationMask maskCopy = new ElevationMask(mask.getAzimuth(), mask.getElevation());
            maskCopy.addAll(mask);
            copy.add(maskCopy);
        }
        return copy;
    }

    @Override
    public double getMaximumObscuredElevation(double azimuthAngle, double quantum) {
        if (isEmpty() || get(0).getAzimuth() != 0.0 || get(size() - 1).getAzimuth() != 2 * Math.PI) {
            throw new IllegalStateException(Localization.getAzimuthElevationMaskImproperlyDefined());
        }

        int index = CollectionAlgorithms.binarySearch(this, new ElevationMask(azimuthAngle, 0.0), s_azimuthComparer);
        if (index >= 0) {
            return getMaximumObscuredElevation(get(index), get(index), azimuthAngle, quantum);
        }
        index = ~index;
        return getMaximumObscuredElevation(get(index - 1), get(index), azimuthAngle, quantum);
    }

    /**
     * Gets the highest elevation angle obscured by terrain at an azimuth between two entries.
     *
     * @param minus The entry at or below the azimuth.
     * @param plus The entry at or above the azimuth.
     * @param azimuth The azimuth, in radians.
     * @param quantum How close, in radians, an entry's azimuth must lie to be used as it is.
     * @return The elevation of the entry within {@code quantum} of the azimuth, {@code minus}
     *         first; else the elevation interpolated linearly in azimuth between the two.
     */
    public static double getMaximumObscuredElevation(ElevationMask minus, ElevationMask plus, double azimuth,
            double quantum) {
        if (Math.abs(azimuth - minus.getAzimuth()) <= quantum) {
            return minus.getElevation();
        }
        if (Math.abs(plus.getAzimuth() - azimuth) <= quantum) {
            return plus.getElevation();
        }
        double fraction = (azimuth - minus.getAzimuth()) / (plus.getAzimuth() - minus.getAzimuth());
        return minus.getElevation() + fraction * (plus.getElevation() - minus.getElevation());
    }
}
