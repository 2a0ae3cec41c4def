package agi.foundation.terrain;

import agi.foundation.Localization;
import agi.foundation.compatibility.annotations.Internal;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.coordinates.UnitCartesian;
import agi.foundation.geometry.shapes.Ellipsoid;

import javax.annotation.Nonnull;

/**
 * Implements a locally-defined calculation of the azimuth-elevation mask.
 * 
 * @deprecated Internal use only.
 */
@Internal
@Deprecated
public final class AzimuthElevationMaskCalculation {
    private final TerrainProvider m_provider;
    private final double m_maxSearchAngle;
    private final UnitCartesian m_surfNormal;
    private final double m_stepSize;
    private final Cartesian m_ecfPos;
    private final double m_firstStep;
    private final Cartesian m_A;
    private final Cartesian m_N;
    private final Cartesian m_AxN;

    private final Cartographic m_observerPosition;

    /**
     * Create a new calculation for a given location and with a given set of parameters.
     * 
     * @param provider The terrain provider over which the azimuth-elevation mask will be
     *            computed.
     * @param observerPosition The position of the observer, at an altitude above or coincident with
     *            the terrain.
     * @param stepSize the angular step along the ray cast by each calculation increment.
     * @param maxSearchAngle The angle search limit for the azimuth-elevation mask.
     */
    public AzimuthElevationMaskCalculation(TerrainProvider provider, Cartographic observerPosition, double stepSize,
            double maxSearchAngle) {
        m_provider = provider;
        m_observerPosition = observerPosition;
        m_maxSearchAngle = maxSearchAngle;
        m_surfNormal = Ellipsoid.surfaceNormal(observerPosition.getLongitude(), observerPosition.getLatitude());
        m_stepSize = stepSize;
        m_ecfPos = m_provider.getShape().cartographicToCartesian(observerPosition);

        Cartesian surfaceProj = m_provider.getShape().surfaceProjection(m_ecfPos);
        // rho is the surface point's distance from the polar axis and r its distance from the
        // centre, so rho / r is the cosine of its geocentric latitude.
        double rhoSq = surfaceProj.getX() * surfaceProj.getX() + surfaceProj.getY() * surfaceProj.getY();
        double rSq = surfaceProj.getZ() * surfaceProj.getZ() + rhoSq;
        double rho = Math.sqrt(rhoSq);
        double r = Math.sqrt(rSq);

        double cosPhi = rho / r;
        double cosLon;
        double sinLon;
        // At a pole rho is 0 and longitude is undefined. Longitude 0 is used there so the division
        // below never runs with a zero divisor.
        if (rho > 0) {
            cosLon = surfaceProj.getX() / rho;
            sinLon = surfaceProj.getY() / rho;
        } else {
            cosLon = 1;
            sinLon = 0;
        }

        // Unit radial direction of the surface point, and the local north direction.
        m_A = new Cartesian(cosPhi * cosLon, cosPhi * sinLon, surfaceProj.getZ() / r);
        // m_A is the unit radial vector and m_N the unit local north, perpendicular to it. m_A
        // cross m_N points west, so the horizon vector built from them puts azimuth 0 at north and
        // pi/2 at east.
        m_N = new Cartesian(-m_A.getZ() * cosLon, -m_A.getZ() * sinLon, m_A.getX() * cosLon + m_A.getY() * sinLon);
        m_AxN = m_A.cross(m_N);
        // The first sample is taken at about 3% of the step size. For example, a stepSize of 0.33
        // gives a first step of 0.01.
        m_firstStep = .01 * m_stepSize / .33;
    }

    /**
     * Computes an elevation mask for a given azimuth.
     * 
     * @param azimuth the azimuth of the ray to search.
     * @return An elevation mask whose azimuth is the azimuth specified, and with values for
     *         elevation and mask elements.
     */
    public ElevationMask computeElevationMask(double azimuth) {
        ElevationMask elMask = new ElevationMask();
        elMask.setAzimuth(azimuth);
        computeElevationMask(elMask);
        return elMask;
    }

    /**
     * Computes a new elevation mask for a given azimuth.
     * 
     * @param elMask The elevation mask to set values.
     */
    public void computeElevationMask(ElevationMask elMask) {
        double azimuth = elMask.getAzimuth();
        double firstStep = m_firstStep;
        double bestElevation;
        {
            double cosAz = Math.cos(azimuth);
            double sinAz = Math.sin(azimuth);
            double cosStep = Math.cos(firstStep);
            double sinStep = Math.sin(firstStep);

            // Direction in which the points along the great circle at this azimuth advance.
            Cartesian horizon = new Cartesian(cosAz * this.m_AxN.getX() + sinAz * this.m_N.getX(), 
                    cosAz * this.m_AxN.getY() + sinAz * this.m_N.getY(), 
                    cosAz * this.m_AxN.getZ() + sinAz * this.m_N.getZ());
            horizon = horizon.cross(this.m_A);
            // This is the unit direction at angle firstStep from m_A along the great circle of
            // this azimuth. It is projected radially onto the shape before terrain is looked up.
            Cartesian p = new Cartesian(sinStep * horizon.getX() + cosStep * this.m_A.getX(), 
                    sinStep * horizon.getY() + cosStep * this.m_A.getY(), 
                    sinStep * horizon.getZ() + cosStep * this.m_A.getZ());
            Cartesian ip = m_provider.getShape().radialProjection(p);
            Cartographic ipll = m_provider.getShape().cartesianToCartographic(ip);
            double h = m_provider.getHeightRelativeToShape(ipll.getLongitude(), ipll.getLatitude());
            // The first sample must land on terrain, or no starting elevation exists. Later
            // samples that miss terrain are only skipped.
            if (Double.isNaN(h)) {
                throw new IllegalStateException(Localization.getAzElMaskNotCenteredOnTerrain()); 
            }

            Cartographic body = new Cartographic(ipll.getLongitude(), ipll.getLatitude(), h);

            double h2 = body.getHeight();
            Cartesian pos = m_provider.getShape().cartographicToCartesian(body);
            Cartesian toBody = Cartesian.subtract(pos, m_ecfPos);
            double range = toBody.getMagnitude();
            double sinEl;
            // A sample closer than 0.5 to the observer counts as level ground. This keeps the
            // division by range away from near-zero values.
            if (range < .5) {
                sinEl = 0;
                bestElevation = 0;
            } else {
                sinEl = toBody.dot(Cartesian.toCartesian(m_surfNormal)) / range;
                bestElevation = Math.asin(sinEl);
            }

            // The first sample is always recorded, even when its elevation is negative.
            elMask.add(new ElevationRise(range, bestElevation));

            double sinEl2 = 0;
            double angle = firstStep;
            // The angle grows before it is compared. The samples therefore fall at firstStep +
            // k*stepSize and never pass m_maxSearchAngle.
            while ((angle += m_stepSize) <= m_maxSearchAngle) {
                cosStep = Math.cos(angle);
                sinStep = Math.sin(angle);
                p = new Cartesian(sinStep * horizon.getX() + cosStep * this.m_A.getX(), 
                        sinStep * horizon.getY() + cosStep * this.m_A.getY(), 
                        sinStep * horizon.getZ() + cosStep * this.m_A.getZ());
                ip = m_provider.getShape().radialProjection(p);
                ipll = m_provider.getShape().cartesianToCartographic(ip);
                h = m_provider.getHeightRelativeToShape(ipll.getLongitude(), ipll.getLatitude());
                if (Double.isNaN(h)) {
                    continue;
                }
                // Once the best elevation is non-negative, only a sample higher than the last
                // evaluated one is examined. h2 follows the last evaluated sample, even if that
                // sample did not raise the mask.
                if (h > h2 || sinEl < 0) {
                    body = new Cartographic(ipll.getLongitude(), ipll.getLatitude(), h);
                    h2 = body.getHeight();
                    pos = m_provider.getShape().cartographicToCartesian(body);
                    toBody = Cartesian.subtract(pos, m_ecfPos);
                    range = toBody.getMagnitude();
                    sinEl2 = toBody.dot(Cartesian.toCartesian(m_surfNormal)) / range;
                    // A rise is added only on a strict increase, so the recorded rises climb
                    // steadily in elevation.
                    if (sinEl2 > sinEl) {
                        bestElevation = Math.asin(sinEl2);
                        sinEl = sinEl2;
                        elMask.add(new ElevationRise(range, bestElevation));
                    }
                }
            }
        }

        elMask.setAzimuth(azimuth);
        // The final elevation is the highest elevation found along the ray, or the first sample's
        // elevation if nothing rose above it.
        elMask.setElevation(bestElevation);
    }

    @Nonnull
    public final Cartographic getObserverPosition() {
        return m_observerPosition;
    }
}
