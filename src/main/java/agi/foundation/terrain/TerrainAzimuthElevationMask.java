package agi.foundation.terrain;

import agi.foundation.ComponentLibrary;
import agi.foundation.ITrackCalculationProgress;
import agi.foundation.Localization;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.ArgumentOutOfRangeException;
import agi.foundation.compatibility.DisposeHelper;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.infrastructure.CollectionAlgorithms;
import agi.foundation.infrastructure.threading.ThreadedCalculation;

import java.util.ArrayList;
import java.util.Comparator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Provides a number of methods that can be used to generate {@link AzimuthElevationMask}
 * instances for a terrain provider. This class cannot be instantiated.
 */
public final class TerrainAzimuthElevationMask {
    /**
     * This is a holder of static factory methods only.
     */
    private TerrainAzimuthElevationMask() {
    }

    /**
     * A delayed azimuth-elevation mask calculation.
     * 
     * @param provider The terrain provider to compute over.
     * @param observerPosition The position of the observer, at an altitude above or coincident with
     *            the terrain.
     * @param numberOfAzimuthSteps The desired azimuth steps in the mask.
     * @param stepSize the angular step along the ray cast by each calculation increment.
     * @param maxSearchAngle The angle search limit for the azimuth-elevation mask.
     * @return A {@code DelayedTerrainAzimuthElevationMask} that holds the results of the
     *         calculation.
     */
    public static DelayedTerrainAzimuthElevationMask createDelayedMask(TerrainProvider provider,
            @Nonnull Cartographic observerPosition, int numberOfAzimuthSteps, double stepSize, double maxSearchAngle) {
        return new DelayedTerrainAzimuthElevationMask(provider, observerPosition, maxSearchAngle, stepSize,
                numberOfAzimuthSteps);
    }

    /**
     * An azimuth-elevation mask calculation.
     * 
     * @param provider The terrain provider to compute over.
     * @param observerPosition The position of the observer, at an altitude above or coincident with
     *            the terrain.
     * @param numberOfAzimuthSteps The desired azimuth steps in the mask.
     * @param stepSize the angular step along the ray cast by each calculation increment.
     * @param maxSearchAngle The angle search limit for the azimuth-elevation mask.
     * @param tracker The implementation of {@link ITrackCalculationProgress} to track progress
     *            during the calculation.
     * @return An {@link AzimuthElevationMask} that holds the results of the calculation.
     */
    public static AzimuthElevationMask compute(@Nonnull TerrainProvider provider, @Nonnull Cartographic observerPosition,
            int numberOfAzimuthSteps, double stepSize, double maxSearchAngle, @Nullable ITrackCalculationProgress tracker) {
        if (provider == null) {
            throw new ArgumentNullException("provider"); 
        }

        // The license is validated before any terrain is sampled.
        ComponentLibrary.getTerrainAnalysis().validateLicense();
        AzimuthElevationMaskCalculation calc = new AzimuthElevationMaskCalculation(provider, observerPosition,
                stepSize, maxSearchAngle);

        AzimuthElevationMaskThreadedCalculation threaded = new AzimuthElevationMaskThreadedCalculation(
                numberOfAzimuthSteps, tracker, calc);
        // The threaded calculation is disposed even when waiting fails or throws.
        try {
            threaded.start();
            threaded.waitUntilDone();
            return threaded.getResult();
        } finally {
            DisposeHelper.dispose(threaded);
        }
    }

    /**
     * An azimuth-elevation mask calculation.
     * 
     * @param provider The terrain provider to compute over.
     * @param observerPosition The position of the observer, at an altitude above or coincident with
     *            the terrain.
     * @param numberOfAzimuthSteps The desired azimuth steps in the mask.
     * @param stepSize the angular step along the ray cast by each calculation increment.
     * @param maxSearchAngle The angle search limit for the azimuth-elevation mask.
     * @return An {@link AzimuthElevationMask} that holds the results of the calculation.
     */
    public static AzimuthElevationMask compute(@Nonnull TerrainProvider provider, @Nonnull Cartographic observerPosition,
            int numberOfAzimuthSteps, double stepSize, double maxSearchAngle) {
        // A null tracker disables both progress reporting and cancellation.
        return compute(provider, observerPosition, numberOfAzimuthSteps, stepSize, maxSearchAngle, null);
    }

    private static final class AzimuthElevationMaskThreadedCalculation extends ThreadedCalculation {
        @Nonnull
        private final Object m_lockObj = new Object();

        private double m_azimuthStep;
        private int m_numberOfAzimuthSteps;

        @Nullable
        private ITrackCalculationProgress m_tracker;

        @Nonnull
        private AzimuthElevationMask m_result;

        @Nonnull
        private AzimuthElevationMaskCalculation m_calculation;

        private float m_timesCalled;
        private int m_nextAzimuth;
        /**
         * Workers claim blocks of this many consecutive azimuth indices per trip through
         * m_lockObj. This limits contention on the lock.
         */
        private static final int AzimuthsPerLock = 10;

        public AzimuthElevationMaskThreadedCalculation(int numberOfAzimuthSteps,
                @Nullable ITrackCalculationProgress tracker, @Nonnull AzimuthElevationMaskCalculation calc) {
            if (numberOfAzimuthSteps <= 0) {
                throw new ArgumentOutOfRangeException("numberOfAzimuthSteps", Localization.getValueMustBePositive()); 
            }

            m_numberOfAzimuthSteps = numberOfAzimuthSteps;
            m_tracker = tracker;
            m_azimuthStep = (Math.PI * 2) / m_numberOfAzimuthSteps;
            m_calculation = calc;

            m_result = new AzimuthElevationMask();
            m_result.setPosition(calc.getObserverPosition());
        }

        public AzimuthElevationMask getResult() {
            return m_result;
        }

        public void reportProgress() {
            if (m_tracker != null) {
                synchronized (m_lockObj) {
                    m_timesCalled++;
                    // m_timesCalled is a float, so this divides in floating point before flooring.
                    // For example, 90 calls with 360 steps give 25 percent.
                    int pctComplete = (int)Math.floor((100 * m_timesCalled) / m_numberOfAzimuthSteps);
                    m_tracker.reportProgress(pctComplete, null);
                }
            }
        }


        protected void executeWorker(int threadIndex) {
            int nextAzimuth;
            ArrayList<ElevationMask> tmpList = new ArrayList<ElevationMask>();
            while (true) {
                double azimuth;
                synchronized (m_lockObj) {
                    // The test uses > rather than >=, so a worker may claim a block starting
                    // exactly at m_numberOfAzimuthSteps. That block gets a count of 0 and does no
                    // work.
                    if (m_nextAzimuth > m_numberOfAzimuthSteps) {
                        break;
                    }

                    nextAzimuth = m_nextAzimuth;
                    m_nextAzimuth += AzimuthsPerLock;
                }

                // The last block is clamped to the remaining indices. For example, 25 steps are
                // split into blocks of 10, 10 and 5, and indices run 0 through n - 1 only.
                int count = Math.min(AzimuthsPerLock, m_numberOfAzimuthSteps - nextAzimuth);
                for (int i = 0; i < count; ++i) {
                    azimuth = (nextAzimuth + i) * m_azimuthStep;
                    tmpList.add(m_calculation.computeElevationMask(azimuth));
                    if (m_tracker != null) {
                        if (m_tracker.getCancellationPending()) {
                            // On cancellation the worker leaves at once. Its unsaved masks are
                            // dropped, and the closing 2*pi entry is not added by this worker.
                            return;
                        }

                        reportProgress();
                    }
                }

                if (tmpList.size() > 0) {
                    synchronized (m_result) {
                        // Blocks can finish out of order. Each block covers a contiguous, disjoint
                        // run of azimuths, so inserting it as a unit at its first azimuth's sorted
                        // position keeps m_result ordered.
                        int index = CollectionAlgorithms.binarySearch(m_result, tmpList.get(0), new AzimuthComparer());
                        if (index < 0) {
                            index = ~index;
                        }

                        for (int j = 0; j < tmpList.size(); j++) {
                            m_result.add(index + j, tmpList.get(j));
                        }
                    }

                    tmpList.clear();
                }
            }

            synchronized (m_lockObj) {
                // Only a worker that finds all n azimuths present appends the 2*pi entry. After
                // that the size is n + 1, so later workers skip this step.
                if (m_result.size() == m_numberOfAzimuthSteps) {
                    ElevationMask mask = new ElevationMask();
                    ElevationMask first = m_result.get(0);

                    // The 2*pi entry copies the rises and elevation of azimuth 0, so lookups can
                    // bracket azimuths just below 2*pi.
                    for (int k = 0; k < first.size(); k++) {
                        mask.add(first.get(k));
                    }

                    mask.setElevation(first.getElevation());
                    mask.setAzimuth(Math.PI * 2);
                    m_result.add(mask);
                }
            }
        }

        private static final class AzimuthComparer implements Comparator<ElevationMask> {
            public int compare(ElevationMask obj1, ElevationMask obj2) {
                return Double.compare(obj1.getAzimuth(), obj2.getAzimuth());
            }
        }
    }
}
