package agi.foundation.terrain;

import agi.foundation.ComponentLibrary;
import agi.foundation.Localization;
import agi.foundation.celestial.CentralBody;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ArgumentOutOfRangeException;
import agi.foundation.compatibility.CollectionsHelper;
import agi.foundation.compatibility.GeneratorIterator;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.infrastructure.CollectionAlgorithms;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.IThreadAware;

import java.util.Comparator;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * This mask wraps an AzimuthElevationMask whose entries are filled in only when first read through
 * get, copyTo, the iterator or getMaximumObscuredElevation. indexOf and contains do not trigger
 * the calculation.
 */
public final class DelayedTerrainAzimuthElevationMask implements IAzimuthElevationMask, IThreadAware {
    @Nonnull
    private AzimuthElevationMaskCalculation m_calculation;
    @Nonnull
    private AzimuthElevationMask m_mask;

    /**
     * Create an instance that delays the calculation of the elevation masks.
     * 
     * @param provider The terrain provider to compute over.
     * @param observerPosition The position of the observer, at an altitude above or coincident with
     *            the terrain.
     * @param maxSearchAngle The angle search limit for the azimuth-elevation mask.
     * @param stepSize the angular step along the ray cast by each calculation increment.
     * @param numberOfAzimuthSteps The desired azimuth steps in the mask.
     */
    public DelayedTerrainAzimuthElevationMask(@Nonnull TerrainProvider provider,
            @Nonnull Cartographic observerPosition, double maxSearchAngle, double stepSize, int numberOfAzimuthSteps) {
        if (provider == null) {
            throw new ArgumentNullException("provider"); 
        }

        // A positive count is required because it divides 2*pi into the azimuth step.
        if (numberOfAzimuthSteps <= 0) {
            throw new ArgumentOutOfRangeException("numberOfAzimuthSteps", Localization.getValueMustBePositive()); 
        }

        ComponentLibrary.getTerrainAnalysis().validateLicense();
        m_calculation = new AzimuthElevationMaskCalculation(provider, observerPosition, stepSize, maxSearchAngle);
        m_mask = new AzimuthElevationMask(observerPosition);
        double azimuthStep = (Math.PI * 2) / numberOfAzimuthSteps;
        // The loop runs numberOfAzimuthSteps + 1 times, and the last entry is set to exactly 2*pi
        // to close the circle, since i * azimuthStep can miss it by rounding. For example, 4 steps
        // give 0, pi/2, pi, 3*pi/2 and 2*pi. getMaximumObscuredElevation requires both ends.
        for (int i = 0; i <= numberOfAzimuthSteps; i++) {
            // -pi/2 is the placeholder elevation until the entry is calculated.
            m_mask.add(new DelayedElevationMask(i == numberOfAzimuthSteps ? Math.PI * 2 : i * azimuthStep, -Math.PI / 2));
        }
    }

    @Override
    public boolean getIsThreadSafe() {
        // Although the masks are computed lazily, their computation is synchronized
        return true;
    }

    private DelayedTerrainAzimuthElevationMask(@Nonnull final DelayedTerrainAzimuthElevationMask existingInstance,
            @Nonnull CopyContext context) {
        if (existingInstance == null) {
            throw new ArgumentNullException("existingInstance"); 
        }

        if (context == null) {
            throw new ArgumentNullException("context"); 
        }

        context.addObjectMapping(existingInstance, this);
        // The calculation object is shared or remapped through the context, not rebuilt.
        m_calculation = context.updateReference(existingInstance.m_calculation);
        m_mask = new AzimuthElevationMask(existingInstance.m_mask.getCentralBody(), existingInstance.m_mask
                .getPosition());

        // Iterating existingInstance goes through its lazy iterator, so every source entry is
        // calculated before it is copied.
        for (ElevationMask mask : existingInstance) {
            DelayedElevationMask newMask;

            // Locking on the source entry uses the same monitor as computeIfNecessary, so its
            // rises cannot change while they are being copied.
            synchronized (mask) {
                newMask = new DelayedElevationMask(mask.getAzimuth(), mask.getElevation());

                for (final ElevationRise rise : mask) {
                    newMask.add(rise);
                }
                // The rises are already calculated, so reading the copy must not append them again.
                newMask.setIsInitialized(true);
            }

            m_mask.add(newMask);
        }
    }

    /**
     * Clones this instance using the specified context.
     * 
     * @param context The context to use to perform the copy.
     * @return A new instance that is a copy of this instance.
     */
    @Override
    public Object clone(CopyContext context) {
        return new DelayedTerrainAzimuthElevationMask(this, context);
    }

    private void computeIfNecessary(ElevationMask mask) {
        DelayedElevationMask delayedMask = (DelayedElevationMask)mask;
        // This is double-checked locking. The flag is volatile and is set only after the
        // calculation finishes, so no thread sees a half-filled entry as ready.
        if (!delayedMask.getIsInitialized()) {
            synchronized (delayedMask) {
                if (!delayedMask.getIsInitialized()) {
                    m_calculation.computeElevationMask(delayedMask);
                    delayedMask.setIsInitialized(true);
                }
            }
        }
    }

    /**
     * Gets the maximum obscuration elevation at the specified azimuth.
     * 
     * @param azimuthAngle The azimuth angle to query (in radians).
     * @param quantum The quantum used to evaluate the bracketing elevation masks.
     * @return Returns the maximum obscuration elevation.
     */
    public double getMaximumObscuredElevation(double azimuthAngle, double quantum) {
        if (getCount() == 0 || get(0).getAzimuth() != 0.0 || get(getCount() - 1).getAzimuth() != 2 * Math.PI) {
            // At a minimum this requires azimuths 0 and 2*PI be defined.
            throw new IllegalStateException(Localization.getAzimuthElevationMaskImproperlyDefined()); 
        }

        ElevationMask minus;
        ElevationMask plus;

        // The null key stands for azimuthAngle. AzimuthComparer substitutes that azimuth for
        // whichever argument is null.
        ElevationMask key = null;
        Comparator<ElevationMask> comparer = new AzimuthComparer(azimuthAngle);

        int index = CollectionAlgorithms.binarySearch(m_mask, key, comparer);
        // An exact match brackets itself. Otherwise ~index is the insertion point and the
        // neighbours are index - 1 and index. azimuthAngle is therefore expected within [0, 2*pi].
        if (index >= 0) {
            minus = get(index);
            plus = get(index);
        } else {
            index = ~index;
            minus = get(index - 1);
            plus = get(index);
        }

        // Only the two bracketing entries are calculated, not the whole mask.
        computeIfNecessary(minus);
        computeIfNecessary(plus);
        return AzimuthElevationMask.getMaximumObscuredElevation(minus, plus, azimuthAngle, quantum);
    }

    @Nonnull
    public Cartographic getPosition() {
        return m_mask.getPosition();
    }

    public CentralBody getCentralBody() {
        return m_mask.getCentralBody();
    }

    public int indexOf(ElevationMask elevationMask) {
        return m_mask.indexOf(elevationMask);
    }

    public ElevationMask get(int value) {
        ElevationMask mask = m_mask.get(value);
        computeIfNecessary(mask);

        return mask;
    }

    public boolean contains(ElevationMask elevationMask) {
        return m_mask.contains(elevationMask);
    }

    public void copyTo(ElevationMask[] array, int arrayIndex) {
        for (ElevationMask mask : m_mask) {
            computeIfNecessary(mask);
        }

        CollectionsHelper.copyTo(m_mask, array, arrayIndex);
    }

    public int getCount() {
        return m_mask.size();
    }

    public Iterator<ElevationMask> iterator() {
        return new CalculatingIterator();
    }

    /**
     * Each entry is calculated just before it is yielded, so a partial iteration calculates only
     * the entries it reaches.
     */
    private class CalculatingIterator extends GeneratorIterator<ElevationMask> {
        protected void generate() {
            for (ElevationMask mask : m_mask) {
                computeIfNecessary(mask);
                this.yield(mask);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private static final class DelayedElevationMask extends ElevationMask {

        private volatile boolean m_initialized;

        public DelayedElevationMask(double azimuth, double elevation) {
            super(azimuth, elevation);
        }

        public boolean getIsInitialized() {
            return m_initialized;
        }

        public void setIsInitialized(boolean value) {
            m_initialized = value;
        }

        @Override
        public boolean equals(Object obj) {
            return super.equals(obj);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }
    }

    private static final class AzimuthComparer implements Comparator<ElevationMask> {
        private double m_azimuth;

        public AzimuthComparer(double azimuth) {
            m_azimuth = azimuth;
        }

        public int compare(ElevationMask obj1, ElevationMask obj2) {
            if (obj1 == null) {
                return Double.compare(m_azimuth, obj2.getAzimuth());
            }

            return Double.compare(obj1.getAzimuth(), m_azimuth);
        }
    }
}
