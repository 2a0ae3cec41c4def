package agi.foundation.terrain;

import agi.foundation.ComponentLibrary;
import agi.foundation.Localization;
import agi.foundation.Trig;
import agi.foundation.UnsupportedCaseException;
import agi.foundation.compatibility.ArgumentException;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.coordinates.UnitCartesian;
import agi.foundation.geometry.shapes.Ellipsoid;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Provides methods to compute intersections along a line with respect to terrain. Methods on this class use {@link
 * TerrainProvider#getHeightRelativeToShape(double, double)} to iteratively inspect samples along a line.
 */
public final class TerrainAlongLine
{
    /**
     * The class has only static members and is never instantiated.
     */
    private TerrainAlongLine()
    {
    }

    /**
     * @param startPositionCartesian The origin of the line in the global Cartesian frame.
     * @param endPositionCartesian The end of the line in the global Cartesian frame.
     * @param terrainProvider The shape and terrain to compute against. The minimum terrain height is assumed to be {@link
     * #DefaultMinimumTerrainHeight}, and the maximum is assumed to be {@link #DefaultMaximumTerrainHeight}.
     * @return The position on the line with the maximum elevation angle.
     * @exception agi.foundation.compatibility.ArgumentNullException {@code terrainProvider} is {@code null}.
     */
    @Nonnull
    public static Cartesian computePositionWithMaximumElevationAngle(@Nonnull Cartesian startPositionCartesian,
                                                                     @Nonnull Cartesian endPositionCartesian,
                                                                     @Nonnull TerrainProvider terrainProvider)
    {
        // This check precedes the getShape calls in the argument list below, which would otherwise
        // run on a null provider.
        if (terrainProvider == null) {
            throw new ArgumentNullException("terrainProvider");
        }

        // Single-element arrays act as out parameters for the core overload. This public form
        // ignores what they receive and returns only the position.
        double[] dotProductBetweenCircleTangentAndLToPosition = {0.0};
        UnitCartesian[] upVectorUnit = {null};
        Cartesian[] smallPosition = {null};
        return computePositionWithMaximumElevationAngle(terrainProvider,
                                                        startPositionCartesian,
                                                        endPositionCartesian,
                                                        terrainProvider.getShape().cartesianToCartographic(startPositionCartesian),
                                                        terrainProvider.getShape().cartesianToCartographic(endPositionCartesian),
                                                        TerrainAlongLine.DefaultMinimumTerrainHeight,
                                                        TerrainAlongLine.DefaultMaximumTerrainHeight,
                                                        smallPosition,
                                                        upVectorUnit,
                                                        dotProductBetweenCircleTangentAndLToPosition);
    }

    /**
     * @param startPositionCartesian The origin of the line in the global Cartesian frame.
     * @param endPositionCartesian The end of the line in the global Cartesian frame.
     * @param terrainProvider The shape and terrain to compute against.
     * @param minimumTerrainHeight The minimum terrain height above the shape, in meters. A good value to use
     * is {@link #DefaultMinimumTerrainHeight}.
     * @param maximumTerrainHeight The maximum terrain height above the shape, in meters. This value must be
     * greater than {@code minimumTerrainHeight}. A good value to use is {@link #DefaultMaximumTerrainHeight}.
     * @return The position on the line with the maximum elevation angle.
     * @exception agi.foundation.compatibility.ArgumentNullException {@code terrainProvider} is {@code null}.
     * @exception agi.foundation.compatibility.ArgumentException {@code maximumTerrainHeight} is less than or equal to
     * {@code minimumTerrainHeight}.
     * @exception agi.foundation.compatibility.ArgumentException {@code minimumTerrainHeight} is greater than zero.
     * @exception agi.foundation.compatibility.ArgumentException {@code maximumTerrainHeight} is less than zero.
     */
    @Nonnull
    public static Cartesian computePositionWithMaximumElevationAngle(@Nonnull Cartesian startPositionCartesian,
                                                                     @Nonnull Cartesian endPositionCartesian,
                                                                     @Nonnull TerrainProvider terrainProvider,
                                                                     double minimumTerrainHeight,
                                                                     double maximumTerrainHeight)
    {
        if (terrainProvider == null) {
            throw new ArgumentNullException("terrainProvider");
        }

        double[] dotProductBetweenCircleTangentAndLToPosition = {0.0};
        UnitCartesian[] upVectorUnit = {null};
        Cartesian[] smallPosition = {null};
        return computePositionWithMaximumElevationAngle(terrainProvider,
                                                        startPositionCartesian,
                                                        endPositionCartesian,
                                                        terrainProvider.getShape().cartesianToCartographic(startPositionCartesian),
                                                        terrainProvider.getShape().cartesianToCartographic(endPositionCartesian),
                                                        minimumTerrainHeight,
                                                        maximumTerrainHeight,
                                                        smallPosition,
                                                        upVectorUnit,
                                                        dotProductBetweenCircleTangentAndLToPosition);
    }

    /**
     * @param cartographicStart The origin of the line in the geographic frame.
     * @param cartographicEnd The end of the line in the geographic frame.
     * @param terrainProvider The shape and terrain to compute against. The minimum terrain height is assumed to be {@link
     * #DefaultMinimumTerrainHeight}, and the maximum is assumed to be {@link #DefaultMaximumTerrainHeight}.
     * @return The position on the line with the maximum elevation angle.
     * @exception agi.foundation.compatibility.ArgumentNullException {@code terrainProvider} is {@code null}.
     */
    @Nonnull
    public static Cartesian computePositionWithMaximumElevationAngle(@Nonnull Cartographic cartographicStart,
                                                                     @Nonnull Cartographic cartographicEnd,
                                                                     @Nonnull TerrainProvider terrainProvider)
    {
        if (terrainProvider == null) {
            throw new ArgumentNullException("terrainProvider");
        }

        double[] dotProductBetweenCircleTangentAndLToPosition = {0.0};
        UnitCartesian[] upVectorUnit = {null};
        Cartesian[] smallPosition = {null};
        // The core takes each end in both forms and assumes they describe the same point;
        // converting through the provider's own shape keeps them consistent.
        return computePositionWithMaximumElevationAngle(terrainProvider,
                                                        terrainProvider.getShape().cartographicToCartesian(cartographicStart),
                                                        terrainProvider.getShape().cartographicToCartesian(cartographicEnd),
                                                        cartographicStart,
                                                        cartographicEnd,
                                                        TerrainAlongLine.DefaultMinimumTerrainHeight,
                                                        TerrainAlongLine.DefaultMaximumTerrainHeight,
                                                        smallPosition,
                                                        upVectorUnit,
                                                        dotProductBetweenCircleTangentAndLToPosition);
    }

    /**
     * @param cartographicStart The origin of the line in the geographic frame.
     * @param cartographicEnd The end of the line in the geographic frame.
     * @param terrainProvider The shape and terrain to compute against.
     * @param minimumTerrainHeight The minimum terrain height above the shape, in meters. A good value to use
     * is {@link #DefaultMinimumTerrainHeight}.
     * @param maximumTerrainHeight The maximum terrain height above the shape, in meters. This value must be
     * greater than {@code minimumTerrainHeight}. A good value to use is {@link #DefaultMaximumTerrainHeight}.
     * @return The position on the line with the maximum elevation angle.
     * @exception agi.foundation.compatibility.ArgumentNullException {@code terrainProvider} is {@code null}.
     * @exception agi.foundation.compatibility.ArgumentException {@code maximumTerrainHeight} is less than or equal to
     * {@code minimumTerrainHeight}.
     * @exception agi.foundation.compatibility.ArgumentException {@code minimumTerrainHeight} is greater than zero.
     * @exception agi.foundation.compatibility.ArgumentException {@code maximumTerrainHeight} is less than zero.
     */
    @Nonnull
    public static Cartesian computePositionWithMaximumElevationAngle(@Nonnull Cartographic cartographicStart,
                                                                     @Nonnull Cartographic cartographicEnd,
                                                                     @Nonnull TerrainProvider terrainProvider,
                                                                     double minimumTerrainHeight,
                                                                     double maximumTerrainHeight)
    {
        if (terrainProvider == null) {
            throw new ArgumentNullException("terrainProvider");
        }

        double[] dotProductBetweenCircleTangentAndLToPosition = {0.0};
        UnitCartesian[] upVectorUnit = {null};
        Cartesian[] smallPosition = {null};
        return computePositionWithMaximumElevationAngle(terrainProvider,
                                                        terrainProvider.getShape().cartographicToCartesian(cartographicStart),
                                                        terrainProvider.getShape().cartographicToCartesian(cartographicEnd),
                                                        cartographicStart,
                                                        cartographicEnd,
                                                        minimumTerrainHeight,
                                                        maximumTerrainHeight,
                                                        smallPosition,
                                                        upVectorUnit,
                                                        dotProductBetweenCircleTangentAndLToPosition);
    }

    /**
     * @param startPositionCartesian The origin of the line in the global Cartesian frame.
     * @param endPositionCartesian The end of the line in the global Cartesian frame.
     * @param terrainProvider The shape and terrain to compute against. The minimum terrain height is assumed to be {@link
     * #DefaultMinimumTerrainHeight}, and the maximum is assumed to be {@link #DefaultMaximumTerrainHeight}.
     * @return The elevation angle above the <i>shape</i> created by the line with the minimum elevation.
     * @exception agi.foundation.compatibility.ArgumentNullException {@code terrainProvider} is {@code null}.
     */
    public static double computeElevationAngleAboveTerrain(@Nonnull Cartesian startPositionCartesian,
                                                           @Nonnull Cartesian endPositionCartesian,
                                                           @Nonnull TerrainProvider terrainProvider)
    {
        if (terrainProvider == null) {
            throw new ArgumentNullException("terrainProvider");
        }

        return computeElevationAngleAboveTerrain(terrainProvider,
                                                 startPositionCartesian,
                                                 endPositionCartesian,
                                                 terrainProvider.getShape().cartesianToCartographic(startPositionCartesian),
                                                 terrainProvider.getShape().cartesianToCartographic(endPositionCartesian),
                                                 TerrainAlongLine.DefaultMinimumTerrainHeight,
                                                 TerrainAlongLine.DefaultMaximumTerrainHeight);
    }

    /**
     * @param startPositionCartesian The origin of the line in the global Cartesian frame.
     * @param endPositionCartesian The end of the line in the global Cartesian frame.
     * @param terrainProvider The shape and terrain to compute against.
     * @param minimumTerrainHeight The minimum terrain height above the shape, in meters. A good value to use
     * is {@link #DefaultMinimumTerrainHeight}.
     * @param maximumTerrainHeight The maximum terrain height above the shape, in meters. This value must be
     * greater than {@code minimumTerrainHeight}. A good value to use is {@link #DefaultMaximumTerrainHeight}.
     * @return The elevation angle above the <i>shape</i> created by the line with the minimum elevation.
     * @exception agi.foundation.compatibility.ArgumentNullException {@code terrainProvider} is {@code null}.
     * @exception agi.foundation.compatibility.ArgumentException {@code maximumTerrainHeight} is less than or equal to
     * {@code minimumTerrainHeight}.
     * @exception agi.foundation.compatibility.ArgumentException {@code minimumTerrainHeight} is greater than zero.
     * @exception agi.foundation.compatibility.ArgumentException {@code maximumTerrainHeight} is less than zero.
     */
    public static double computeElevationAngleAboveTerrain(@Nonnull Cartesian startPositionCartesian,
                                                           @Nonnull Cartesian endPositionCartesian,
                                                           @Nonnull TerrainProvider terrainProvider,
                                                           double minimumTerrainHeight,
                                                           double maximumTerrainHeight)
    {
        if (terrainProvider == null) {
            throw new ArgumentNullException("terrainProvider");
        }

        return computeElevationAngleAboveTerrain(terrainProvider,
                                                 startPositionCartesian,
                                                 endPositionCartesian,
                                                 terrainProvider.getShape().cartesianToCartographic(startPositionCartesian),
                                                 terrainProvider.getShape().cartesianToCartographic(endPositionCartesian),
                                                 minimumTerrainHeight,
                                                 maximumTerrainHeight);
    }

    /**
     * @param cartographicStart The origin of the line in the geographic frame.
     * @param cartographicEnd The end of the line in the geographic frame.
     * @param terrainProvider The shape and terrain to compute against. The minimum terrain height is assumed to be {@link
     * #DefaultMinimumTerrainHeight}, and the maximum is assumed to be {@link #DefaultMaximumTerrainHeight}.
     * @return The elevation angle above the <i>shape</i> created by the line with the minimum elevation.
     * @exception agi.foundation.compatibility.ArgumentNullException {@code terrainProvider} is {@code null}.
     */
    public static double computeElevationAngleAboveTerrain(@Nonnull Cartographic cartographicStart,
                                                           @Nonnull Cartographic cartographicEnd,
                                                           @Nonnull TerrainProvider terrainProvider)
    {
        if (terrainProvider == null) {
            throw new ArgumentNullException("terrainProvider");
        }

        return computeElevationAngleAboveTerrain(terrainProvider,
                                                 terrainProvider.getShape().cartographicToCartesian(cartographicStart),
                                                 terrainProvider.getShape().cartographicToCartesian(cartographicEnd),
                                                 cartographicStart,
                                                 cartographicEnd,
                                                 TerrainAlongLine.DefaultMinimumTerrainHeight,
                                                 TerrainAlongLine.DefaultMaximumTerrainHeight);
    }

    /**
     * @param cartographicStart The origin of the line in the geographic frame.
     * @param cartographicEnd The end of the line in the geographic frame.
     * @param terrainProvider The shape and terrain to compute against.
     * @param minimumTerrainHeight The minimum terrain height above the shape, in meters. A good value to use
     * is {@link #DefaultMinimumTerrainHeight}.
     * @param maximumTerrainHeight The maximum terrain height above the shape, in meters. This value must be
     * greater than {@code minimumTerrainHeight}. A good value to use is {@link #DefaultMaximumTerrainHeight}.
     * @return The elevation angle above the <i>shape</i> created by the line with the minimum elevation.
     * @exception agi.foundation.compatibility.ArgumentNullException {@code terrainProvider} is {@code null}.
     * @exception agi.foundation.compatibility.ArgumentException {@code maximumTerrainHeight} is less than or equal to
     * {@code minimumTerrainHeight}.
     * @exception agi.foundation.compatibility.ArgumentException {@code minimumTerrainHeight} is greater than zero.
     * @exception agi.foundation.compatibility.ArgumentException {@code maximumTerrainHeight} is less than zero.
     */
    public static double computeElevationAngleAboveTerrain(@Nonnull Cartographic cartographicStart,
                                                           @Nonnull Cartographic cartographicEnd,
                                                           @Nonnull TerrainProvider terrainProvider,
                                                           double minimumTerrainHeight,
                                                           double maximumTerrainHeight)
    {
        if (terrainProvider == null) {
            throw new ArgumentNullException("terrainProvider");
        }

        return computeElevationAngleAboveTerrain(terrainProvider,
                                                 terrainProvider.getShape().cartographicToCartesian(cartographicStart),
                                                 terrainProvider.getShape().cartographicToCartesian(cartographicEnd),
                                                 cartographicStart,
                                                 cartographicEnd,
                                                 minimumTerrainHeight,
                                                 maximumTerrainHeight);
    }

    /**
     * @param originCartesian The origin of the line in the global Cartesian frame.
     * @param direction The direction of the line in the global Cartesian frame.
     * @param sampleScale The distance between samples, as a multiple of the terrain resolution.
     * @param maximumDistance The maximum distance along the line to search, in meters.
     * @param terrainProvider The shape and terrain to compute against.
     * @return The intersection on the terrain along the line of sight, or {@code null} if there is none.
     * @exception agi.foundation.compatibility.ArgumentNullException {@code terrainProvider} is {@code null}.
     */
    @Nullable
    public static Cartographic computeTerrainIntersection(@Nonnull Cartesian originCartesian,
                                                          @Nonnull UnitCartesian direction,
                                                          double sampleScale,
                                                          double maximumDistance,
                                                          @Nonnull TerrainProvider terrainProvider)
    {
        if (terrainProvider == null) {
            throw new ArgumentNullException("terrainProvider");
        }

        return computeTerrainIntersection(originCartesian,
                                          terrainProvider.getShape().cartesianToCartographic(originCartesian),
                                          direction,
                                          sampleScale,
                                          maximumDistance,
                                          terrainProvider,
                                          TerrainAlongLine.DefaultMinimumTerrainHeight,
                                          TerrainAlongLine.DefaultMaximumTerrainHeight);
    }

    /**
     * @param originCartesian The origin of the line in the global Cartesian frame.
     * @param direction The direction of the line in the global Cartesian frame.
     * @param sampleScale The distance between samples, as a multiple of the terrain resolution.
     * @param maximumDistance The maximum distance along the line to search, in meters.
     * @param terrainProvider The shape and terrain to compute against.
     * @param minimumTerrainHeight The minimum terrain height above the shape, in meters. A good value to use
     * is {@link #DefaultMinimumTerrainHeight}.
     * @param maximumTerrainHeight The maximum terrain height above the shape, in meters. A good value to use
     * is {@link #DefaultMaximumTerrainHeight}.
     * @return The intersection on the terrain along the line of sight, or {@code null} if there is none.
     * @exception agi.foundation.compatibility.ArgumentNullException {@code terrainProvider} is {@code null}.
     */
    @Nullable
    public static Cartographic computeTerrainIntersection(@Nonnull Cartesian originCartesian,
                                                          @Nonnull UnitCartesian direction,
                                                          double sampleScale,
                                                          double maximumDistance,
                                                          @Nonnull TerrainProvider terrainProvider,
                                                          double minimumTerrainHeight,
                                                          double maximumTerrainHeight)
    {
        if (terrainProvider == null) {
            throw new ArgumentNullException("terrainProvider");
        }

        return computeTerrainIntersection(originCartesian,
                                          terrainProvider.getShape().cartesianToCartographic(originCartesian),
                                          direction,
                                          sampleScale,
                                          maximumDistance,
                                          terrainProvider,
                                          minimumTerrainHeight,
                                          maximumTerrainHeight);
    }

    /**
     * @param originCartographic The origin of the line in the geographic frame.
     * @param direction The direction of the line in the global Cartesian frame.
     * @param sampleScale The distance between samples, as a multiple of the terrain resolution.
     * @param maximumDistance The maximum distance along the line to search, in meters.
     * @param terrainProvider The shape and terrain to compute against.
     * @return The intersection on the terrain along the line of sight, or {@code null} if there is none.
     * @exception agi.foundation.compatibility.ArgumentNullException {@code terrainProvider} is {@code null}.
     */
    @Nullable
    public static Cartographic computeTerrainIntersection(@Nonnull Cartographic originCartographic,
                                                          @Nonnull UnitCartesian direction,
                                                          double sampleScale,
                                                          double maximumDistance,
                                                          @Nonnull TerrainProvider terrainProvider)
    {
        if (terrainProvider == null) {
            throw new ArgumentNullException("terrainProvider");
        }

        return computeTerrainIntersection(terrainProvider.getShape().cartographicToCartesian(originCartographic),
                                          originCartographic,
                                          direction,
                                          sampleScale,
                                          maximumDistance,
                                          terrainProvider,
                                          TerrainAlongLine.DefaultMinimumTerrainHeight,
                                          TerrainAlongLine.DefaultMaximumTerrainHeight);
    }

    /**
     * @param originCartographic The origin of the line in the geographic frame.
     * @param direction The direction of the line in the global Cartesian frame.
     * @param sampleScale The distance between samples, as a multiple of the terrain resolution.
     * @param maximumDistance The maximum distance along the line to search, in meters.
     * @param terrainProvider The shape and terrain to compute against.
     * @param minimumTerrainHeight The minimum terrain height above the shape, in meters. A good value to use
     * is {@link #DefaultMinimumTerrainHeight}.
     * @param maximumTerrainHeight The maximum terrain height above the shape, in meters. A good value to use
     * is {@link #DefaultMaximumTerrainHeight}.
     * @return The intersection on the terrain along the line of sight, or {@code null} if there is none.
     * @exception agi.foundation.compatibility.ArgumentNullException {@code terrainProvider} is {@code null}.
     */
    @Nullable
    public static Cartographic computeTerrainIntersection(@Nonnull Cartographic originCartographic,
                                                          @Nonnull UnitCartesian direction,
                                                          double sampleScale,
                                                          double maximumDistance,
                                                          @Nonnull TerrainProvider terrainProvider,
                                                          double minimumTerrainHeight,
                                                          double maximumTerrainHeight)
    {
        if (terrainProvider == null) {
            throw new ArgumentNullException("terrainProvider");
        }

        return computeTerrainIntersection(terrainProvider.getShape().cartographicToCartesian(originCartographic),
                                          originCartographic,
                                          direction,
                                          sampleScale,
                                          maximumDistance,
                                          terrainProvider,
                                          minimumTerrainHeight,
                                          maximumTerrainHeight);
    }

    /**
     * @param originCartesian The origin of the line in the global Cartesian frame.
     * @param originCartographic The origin of the line in the geographic frame.
     * @param direction The direction of the line in the global Cartesian frame.
     * @param sampleScale The distance between samples, as a multiple of the terrain resolution.
     * @param maximumDistance The maximum distance along the line to search, in meters.
     * @param terrainProvider The shape and terrain to compute against.
     * @return The intersection on the terrain along the line of sight, or {@code null} if there is none.
     * @exception agi.foundation.compatibility.ArgumentNullException {@code terrainProvider} is {@code null}.
     */
    @Nullable
    public static Cartographic computeTerrainIntersection(@Nonnull Cartesian originCartesian,
                                                          @Nonnull Cartographic originCartographic,
                                                          @Nonnull UnitCartesian direction,
                                                          double sampleScale,
                                                          double maximumDistance,
                                                          @Nonnull TerrainProvider terrainProvider)
    {
        if (terrainProvider == null) {
            throw new ArgumentNullException("terrainProvider");
        }

        // originCartesian and originCartographic are used as given; nothing checks that they
        // describe the same point.
        return computeTerrainIntersection(originCartesian,
                                          originCartographic,
                                          direction,
                                          sampleScale,
                                          maximumDistance,
                                          terrainProvider,
                                          TerrainAlongLine.DefaultMinimumTerrainHeight,
                                          TerrainAlongLine.DefaultMaximumTerrainHeight);
    }

    /**
     * @param originCartesian The origin of the line in the global Cartesian frame.
     * @param originCartographic The origin of the line in the geographic frame.
     * @param direction The direction of the line in the global Cartesian frame.
     * @param sampleScale The distance between samples, as a multiple of the terrain resolution.
     * @param maximumDistance The maximum distance along the line to search, in meters.
     * @param terrainProvider The shape and terrain to compute against.
     * @param minimumTerrainHeight The minimum terrain height above the shape, in meters. A good value to use
     * is {@link #DefaultMinimumTerrainHeight}.
     * @param maximumTerrainHeight The maximum terrain height above the shape, in meters. A good value to use
     * is {@link #DefaultMaximumTerrainHeight}.
     * @return The intersection on the terrain along the line of sight, or {@code null} if there is none.
     * @exception agi.foundation.compatibility.ArgumentNullException {@code terrainProvider} is {@code null}.
     */
    @Nullable
    public static Cartographic computeTerrainIntersection(@Nonnull Cartesian originCartesian,
                                                          @Nonnull Cartographic originCartographic,
                                                          @Nonnull UnitCartesian direction,
                                                          double sampleScale,
                                                          double maximumDistance,
                                                          @Nonnull TerrainProvider terrainProvider,
                                                          double minimumTerrainHeight,
                                                          double maximumTerrainHeight)
    {
        // License validation runs before the null check, so an unlicensed call fails with the
        // license error first.
        ComponentLibrary.getTerrainAnalysis().validateLicense();

        // The check must come before getShape below, which would otherwise be called on a null
        // provider.
        if (terrainProvider == null) {
            throw new ArgumentNullException("terrainProvider");
        }

        Ellipsoid shape = terrainProvider.getShape();

        // Is the origin above the maximum terrain height and the direction extending away from the shape?
        if (originCartographic.getHeight() >= maximumTerrainHeight &&
            direction.dot(Cartesian.toCartesian(Ellipsoid.surfaceNormal(originCartographic))) >= 0) {
            // A direction at right angles to the surface normal also counts as leaving, since its
            // dot product is zero.
            return null;
        }

        // Will the line ever get below the maximum terrain height?
        Cartographic grazingLocation = shape.grazingAltitudeLocation(originCartographic, direction);

        double grazingAltitude = grazingLocation.getHeight();
        // Equality counts as a miss, matching the origin test above.
        if (grazingAltitude >= maximumTerrainHeight) {
            return null;
        }

        // The terrain height under the origin seeds lastDiff. originCartographic and
        // originCartesian are used side by side and must describe the same point.
        double previousRelativeHeight = terrainProvider.getHeightRelativeToShape(originCartographic.getLongitude(),
                                                                                originCartographic.getLatitude());

        Cartographic sampleCartographic = new Cartographic();
        double sampleRelativeHeight = Double.NaN;

        // Compute a step scale in radians.
        double terrainResolution = getTerrainResolution(terrainProvider);

        // Compute the actual distance in meters.
        double step = sampleScale * terrainResolution * shape.surfaceProjection(new Cartographic(originCartographic.getLongitude(), originCartographic.getLatitude(), 0)).getMagnitude();

        Cartesian deltaV = UnitCartesian.multiply(step, direction);
        Cartesian previousPositionCartesian = originCartesian;
        // segmentLength stays equal to step except on a shortened last sample.
        double segmentLength = step;

        // A NaN here keeps the first sample from counting as a crossing.
        double lastDiff = originCartographic.getHeight() - previousRelativeHeight;
        boolean signChanged = false;
        boolean reachedMaximumDistance = false;

        // The loop ends only on a sign change, or after the sample flagged as the last one.
        for (double distance = 0; ; ) {
            distance += step;

            Cartesian samplePositionCartesian;
            if (distance < maximumDistance) {
                samplePositionCartesian = Cartesian.add(previousPositionCartesian, deltaV);
            }
            else {
                // The last sample is placed from the origin rather than by adding deltaV, so it
                // lies at maximumDistance. Example: step 30 and maximumDistance 100 give samples
                // at 30, 60, 90 and then 100, with segmentLength 10. A maximumDistance of 90 ends
                // at 90, with segmentLength 30.
                samplePositionCartesian = Cartesian.add(originCartesian, UnitCartesian.multiply(maximumDistance, direction));
                segmentLength = maximumDistance - (distance - step);
                reachedMaximumDistance = true;
            }

            sampleCartographic = shape.cartesianToCartographic(samplePositionCartesian);

            // If we are above the maximum terrain height and moving away from the shape
            if (sampleCartographic.getHeight() >= maximumTerrainHeight &&
                direction.dot(Cartesian.toCartesian(Ellipsoid.surfaceNormal(sampleCartographic))) >= 0) {
                // The line cannot reach the terrain any more, so stop after this sample.
                reachedMaximumDistance = true;
            }

            // Sample the terrain height below the sample position.
            double terrainHeight = terrainProvider.getHeightRelativeToShape(sampleCartographic.getLongitude(),
                                                                            sampleCartographic.getLatitude());

            // Sample the sign of the height above shape minus the terrain height.
            sampleRelativeHeight = sampleCartographic.getHeight() - terrainHeight;

            // If there is a zero crossing
            if (sampleRelativeHeight == 0) {
                signChanged = true;
            }
            else if (!Double.isNaN(lastDiff) && !Double.isNaN(sampleRelativeHeight) &&
                     ((lastDiff >= 0 && sampleRelativeHeight < 0) || (lastDiff < 0 && sampleRelativeHeight > 0))) {
                signChanged = true;
            }

            // Breaking before the updates below keeps previousPositionCartesian and lastDiff at
            // the sample before the crossing, which the interpolation needs.
            if (signChanged) {
                break;
            }

            previousPositionCartesian = samplePositionCartesian;
            lastDiff = sampleRelativeHeight;

            // Checked after the crossing test, so the last sample is still tested for a crossing.
            if (reachedMaximumDistance) {
                break;
            }
        }

        // No crossing within range gives null, including a line that stays under the terrain the
        // whole way.
        if (!signChanged) {
            return null;
        }

        // An exact zero is returned as sampled, with no interpolation.
        if (sampleRelativeHeight == 0) {
            return sampleCartographic;
        }

        // Compute by linear interpolation along the step between the prior sample and this one.
        double interpolatedDistance = -lastDiff * segmentLength / (sampleRelativeHeight - lastDiff);

        // lastDiff is zero only when the origin lies exactly on the terrain and the first sample
        // is below it, since any later zero ends the loop at once. The crossing is then the origin
        // itself.
        if (interpolatedDistance == 0) {
            return originCartographic;
        }

        return shape.cartesianToCartographic(Cartesian.add(previousPositionCartesian, UnitCartesian.multiply(interpolatedDistance, direction)));
    }

    /**
     * Returns the elevation angle of the line minus that of the terrain point with the largest
     * elevation angle, both seen from the lower end, in radians.
     */
    private static double computeElevationAngleAboveTerrain(TerrainProvider terrainProvider,
                                                            Cartesian startPositionCartesian,
                                                            Cartesian endPositionCartesian,
                                                            Cartographic cartographicStart,
                                                            Cartographic cartographicEnd,
                                                            double minimumTerrainHeight,
                                                            double maximumTerrainHeight)
    {
        double[] dotProductBetweenCircleTangentAndLToPosition = {0.0};
        UnitCartesian[] upVectorUnit = {null};
        Cartesian[] smallPosition = {null};
        Cartesian position = computePositionWithMaximumElevationAngle(terrainProvider,
                                                                      startPositionCartesian,
                                                                      endPositionCartesian,
                                                                      cartographicStart,
                                                                      cartographicEnd,
                                                                      minimumTerrainHeight,
                                                                      maximumTerrainHeight,
                                                                      smallPosition,
                                                                      upVectorUnit,
                                                                      dotProductBetweenCircleTangentAndLToPosition);

        // The stored dot product is the cosine of the angle between the line and up, which equals
        // the sine of the line's own elevation angle above the local horizontal at the lower end.
        double sinTheta = dotProductBetweenCircleTangentAndLToPosition[0];
        Cartesian smallPositionToPosition = Cartesian.subtract(position, smallPosition[0]);

        if (smallPositionToPosition.getHasZeroMagnitude()) {
            // The maximum lies at the lower end of the line itself, so the elevation angle is zero.
            return 0.0;
        }

        double cosAlpha = smallPositionToPosition.normalize().dot(Cartesian.toCartesian(upVectorUnit[0]));
        // Both arcsines are elevation angles seen from the lower end: the line's own, minus that
        // of the returned terrain point. Example: a line rising at 10° past a point seen at 4°
        // gives 6°, in radians. A negative result means the point is seen higher than the line.
        return Math.asin(sinTheta) - Math.asin(cosAlpha);
    }

    /**
     * Validates the heights, orders the ends by height and narrows the line to the part that can
     * meet terrain between the two bounding ellipsoids, then searches that part. Some cases return
     * a point directly instead of searching. Fills the three out arrays for the elevation-angle
     * caller.
     */
    @Nonnull
    private static Cartesian computePositionWithMaximumElevationAngle(TerrainProvider terrainProvider,
                                                                      Cartesian startPositionCartesian,
                                                                      Cartesian endPositionCartesian,
                                                                      Cartographic cartographicStart,
                                                                      Cartographic cartographicEnd,
                                                                      double minimumTerrainHeight,
                                                                      double maximumTerrainHeight,
                                                                      @Nonnull
                                                                      Cartesian[] smallPosition,
                                                                      @Nonnull
                                                                      UnitCartesian[] upVectorUnit,
                                                                      @Nonnull
                                                                      double[] dotProductBetweenCircleTangentAndLToPosition)
    {
        // License validation comes before the height checks, so an unlicensed call fails with the
        // license error even when the heights are invalid.
        ComponentLibrary.getTerrainAnalysis().validateLicense();

        // Together these three checks require minimumTerrainHeight ≤ 0 ≤ maximumTerrainHeight,
        // with the two unequal, so the band between the bounding ellipsoids always contains the
        // shape's surface. The defaults, −12,120 and 8,936.211744, pass.
        // computeTerrainIntersection makes none of these checks.
        if (maximumTerrainHeight <= minimumTerrainHeight) {
            throw new ArgumentException(Localization.getMaximumCannotBeLessThanMinimum(), "maximumTerrainHeight");
        }

        if (minimumTerrainHeight > 0) {
            throw new ArgumentException(Localization.getValueCannotBePositive(), "minimumTerrainHeight");
        }

        if (maximumTerrainHeight < 0) {
            throw new ArgumentException(Localization.getValueCannotBeNegative(), "maximumTerrainHeight");
        }

        double startTerrainHeight = terrainProvider.getHeightRelativeToShape(cartographicStart.getLongitude(),
                                                                             cartographicStart.getLatitude());
        double endTerrainHeight = terrainProvider.getHeightRelativeToShape(cartographicEnd.getLongitude(),
                                                                           cartographicEnd.getLatitude());

        // Height above the local terrain: negative means below it, and NaN whenever either height
        // is NaN.
        double startZ = cartographicStart.getHeight() - startTerrainHeight;
        double endZ = cartographicEnd.getHeight() - endTerrainHeight;

        // smallPosition is the position with the smaller height above the ellipsoid,
        // largePosition is the one with the larger height above the ellipsoid
        Cartographic smallPositionLongLat = new Cartographic();
        double smallPositionTerrainHeight = 0.0;
        double smallPositionZ = 0.0;
        Cartographic largePositionLongLat = new Cartographic();

        Cartesian largePosition;
        double largePositionTerrainHeight;
        double largePositionZ;
        // When both ends have equal height, the start becomes the lower end. The lower end is the
        // apex of every elevation angle computed below.
        if (cartographicStart.getHeight() <= cartographicEnd.getHeight()) {
            smallPosition[0] = startPositionCartesian;
            smallPositionLongLat = cartographicStart;
            smallPositionTerrainHeight = startTerrainHeight;
            smallPositionZ = startZ;

            largePosition = endPositionCartesian;
            largePositionLongLat = cartographicEnd;
            largePositionTerrainHeight = endTerrainHeight;
            largePositionZ = endZ;
        }
        else {
            smallPosition[0] = endPositionCartesian;
            smallPositionLongLat = cartographicEnd;
            smallPositionTerrainHeight = endTerrainHeight;
            smallPositionZ = endZ;

            largePosition = startPositionCartesian;
            largePositionLongLat = cartographicStart;
            largePositionTerrainHeight = startTerrainHeight;
            largePositionZ = startZ;
        }

        Ellipsoid shape = terrainProvider.getShape();

        // Construct maximum and minimum terrain heights ellipsoids global
        Cartesian semiaxisLengths = shape.getSemiaxisLengths();

        // Each bound is the shape with the same height added to every semiaxis. Example: a
        // 6,378,137 m semiaxis with the default maximum of 8,936.211744 m becomes 6,387,073.211744
        // m.
        Ellipsoid maximumTerrainHeightEllipsoidGlobal = new Ellipsoid(semiaxisLengths.getX() + maximumTerrainHeight,
                                                                      semiaxisLengths.getY() + maximumTerrainHeight,
                                                                      semiaxisLengths.getZ() + maximumTerrainHeight);

        Ellipsoid minimumTerrainHeightEllipsoidGlobal = new Ellipsoid(semiaxisLengths.getX() + minimumTerrainHeight,
                                                                      semiaxisLengths.getY() + minimumTerrainHeight,
                                                                      semiaxisLengths.getZ() + minimumTerrainHeight);

        // lengthOut receives the distance between the two ends, which serves below as the far
        // limit of the search interval.
        double[] lengthOut = new double[1];
        // A unit vector pointing from the smallPosition to the largePosition.
        UnitCartesian deltaVectorUnit = Cartesian.subtract(largePosition, smallPosition[0]).normalize(lengthOut);
        double length = lengthOut[0];

        Cartographic cartographicSmallPosition = new Cartographic(smallPositionLongLat.getLongitude(),
                                                                  smallPositionLongLat.getLatitude(),
                                                                  0.0);

        Cartesian smallPositionOnEllipsoid = shape.cartographicToCartesian(cartographicSmallPosition);
        // The up vector is taken at the point on the shape beneath the lower end, not at the lower
        // end itself. All elevation angles below are measured against it.
        upVectorUnit[0] = shape.surfaceNormalMotion(smallPositionOnEllipsoid);

        dotProductBetweenCircleTangentAndLToPosition[0] = deltaVectorUnit.dot(Cartesian.toCartesian(upVectorUnit[0]));

        // All three out arrays are filled before this first early return, so the elevation-angle
        // caller can read them on every return path, this one included. A NaN height above terrain
        // skips the below-terrain test.
        if (!Double.isNaN(smallPositionZ)) {
            // Only a lower end deeper than the surface tolerance counts as below the terrain. One
            // within tolerance is treated as on it, and the search continues.
            if (smallPositionZ < -shape.getSurfaceTolerance()) {
                // The lower end of the line is below the terrain, so use the terrain point beneath it.
                cartographicSmallPosition = new Cartographic(smallPositionLongLat.getLongitude(),
                                                             smallPositionLongLat.getLatitude(),
                                                             smallPositionTerrainHeight);
                return shape.cartographicToCartesian(cartographicSmallPosition);
            }
        }

        if (!Double.isNaN(largePositionZ)) {
            if (largePositionZ < 0.0) {
                // A large end more than the tolerance below the terrain keeps its position; only
                // small negative depths are snapped up onto the terrain.
                if (largePositionZ >= -shape.getSurfaceTolerance()) {
                    // the largePosition is below but reasonably close to the terrain
                    // so treat it as simply on the terrain
                    largePositionLongLat = new Cartographic(largePositionLongLat.getLongitude(),
                                                            largePositionLongLat.getLatitude(),
                                                            largePositionTerrainHeight);
                    // The arc search below reuses the snapped largePosition and
                    // largePositionLongLat whenever its interval reaches the end of the line.
                    largePosition = shape.cartographicToCartesian(largePositionLongLat);
                }
            }
        }

        double largeArcMin;
        double largeArcMax;

        {
            // The results are used as distances along deltaVectorUnit from the lower end, in
            // ascending order. Zero is the lower end, length is the other end, and negative values
            // lie behind the lower end.
            double[] intersections = maximumTerrainHeightEllipsoidGlobal.intersections(smallPosition[0], deltaVectorUnit);

            // Only zero or two crossings are handled; any other count throws
            // UnsupportedCaseException. With no crossing, the line stays above every possible
            // terrain height, so the shape's grazing location is returned.
            switch (intersections.length) {
                default:
                    throw new UnsupportedCaseException();

                case 0: {
                    return computeEllipsoidGrazingLocation(shape, smallPosition[0], deltaVectorUnit);
                }

                case 1:
                    throw new UnsupportedCaseException();

                case 2: {
                    double x1 = intersections[0];
                    double x2 = intersections[1];

                    if (x2 <= 0.0) {
                        // The maximum terrain height ellipsoid lies entirely behind the start of the line.
                        return computeEllipsoidGrazingLocation(shape, smallPosition[0], deltaVectorUnit);
                    }

                    if (x1 <= 0.0) {
                        // Start is inside the ellipsoid
                        largeArcMin = 0.0;
                        // The search runs from the lower end to wherever the line leaves the
                        // maximum-height ellipsoid or ends, whichever comes first. Example: x1 =
                        // −500, x2 = 12,000 and length 9,000 give the interval 0 to 9,000.
                        largeArcMax = Math.min(x2, length);
                    }
                    else if (x1 >= length) {
                        // The line only enters the ellipsoid beyond its end.
                        return computeEllipsoidGrazingLocation(shape, smallPosition[0], deltaVectorUnit);
                    }
                    else if (x1 == x2) {
                        // The line only grazes the ellipsoid.
                        return computeEllipsoidGrazingLocation(shape, smallPosition[0], deltaVectorUnit);
                    }
                    else {
                        // smallPosition is outside the ellipsoid and the large arc intersects the ellipsoid.
                        largeArcMin = x1;
                        // Example: x1 = 2,000, x2 = 6,000 and length 9,000 give the interval 2,000
                        // to 6,000.
                        largeArcMax = Math.min(x2, length);
                    }

                    double[] otherIntersections = minimumTerrainHeightEllipsoidGlobal.intersections(smallPosition[0], deltaVectorUnit);

                    switch (otherIntersections.length) {
                        default:
                            throw new UnsupportedCaseException();

                        case 0: {
                            // The arc does not cross the minimum terrain ellipsoid, so just proceed with the large arc.
                            break;
                        }

                        case 1:
                            throw new UnsupportedCaseException();

                        case 2: {
                            double y1 = otherIntersections[0];
                            double y2 = otherIntersections[1];

                            if (y2 <= 0.0) {
                                // The minimum terrain ellipsoid lies entirely behind the start, so just proceed with the large arc.
                            }
                            else if (y1 == y2) {
                                // The arc barely touches the minimum terrain ellipsoid so just proceed with the large arc instead.
                            }
                            else {
                                // The minimum terrain ellipsoid's arc intersects with large arc.

                                if (y1 > length) {
                                    // The line reaches the minimum terrain ellipsoid only beyond its end, so search up to the end.
                                    largeArcMax = length;
                                }
                                else if (y1 > 0.0) {
                                    // The line dips below the minimum terrain ellipsoid ahead of the start.
                                    return computeEllipsoidGrazingLocation(shape, smallPosition[0], deltaVectorUnit);
                                }
                                else {
                                    // smallPosition is below the minimum terrain ellipsoid.
                                    return smallPositionOnEllipsoid;
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }

        // Rounding can push the dot product of two unit vectors slightly past 1 in magnitude, for
        // example to 1.0000000000000002. That makes 1 − dot² a tiny negative number whose square
        // root would be NaN, so such cases keep a sine of zero instead.
        double sinThetaSquared = 1 - dotProductBetweenCircleTangentAndLToPosition[0] * dotProductBetweenCircleTangentAndLToPosition[0];
        double sinThetaSmall = 0.0;
        if (sinThetaSquared > 0) {
            sinThetaSmall = Math.sqrt(sinThetaSquared);
        }
        // The dot product goes in as cosTheta and its complement as sinTheta. They are the cosine
        // and sine of the angle between the line and the up vector at the lower end.
        return computePositionWithMaximumElevationAngle(terrainProvider,
                                                        shape,
                                                        smallPosition[0],
                                                        largePosition,
                                                        largePositionLongLat,
                                                        length,
                                                        upVectorUnit[0],
                                                        deltaVectorUnit,
                                                        dotProductBetweenCircleTangentAndLToPosition[0],
                                                        sinThetaSmall,
                                                        largeArcMin,
                                                        largeArcMax);
    }

    /**
     * Samples terrain beneath equal angular steps along the search interval and keeps the terrain
     * point with the largest elevation angle seen from smallPositionCart. Each local maximum is
     * then refined by golden-section search. Distances are measured along deltaVectorUnit from
     * smallPositionCart.
     */
    @Nonnull
    private static Cartesian computePositionWithMaximumElevationAngle(TerrainProvider terrainProvider,
                                                                      Ellipsoid shape,
                                                                      Cartesian smallPositionCart,
                                                                      Cartesian largePositionCart,
                                                                      Cartographic largePositionLongLat,
                                                                      double length,
                                                                      UnitCartesian upVectorUnit,
                                                                      UnitCartesian deltaVectorUnit,
                                                                      double cosTheta,
                                                                      double sinTheta,
                                                                      double largeArcMin,
                                                                      double largeArcMax)
    {
        // If one of the "end points" of the arc coincides with an end of the line, use it directly.
        Cartesian leftPosition;
        // Exact comparisons reuse the ends of the line unchanged when the interval reaches them,
        // rather than rebuilding them from distances with rounding error. At the far end this also
        // keeps a position that was snapped onto the terrain.
        if (largeArcMin == 0) {
            leftPosition = smallPositionCart;
        }
        else {
            leftPosition = Cartesian.add(smallPositionCart, UnitCartesian.multiply(largeArcMin, deltaVectorUnit));
        }

        Cartesian rightPosition;
        Cartographic rightPositionLongLat;
        if (largeArcMax == length) {
            rightPosition = largePositionCart;
            rightPositionLongLat = largePositionLongLat;
        }
        else {
            rightPosition = Cartesian.add(smallPositionCart, UnitCartesian.multiply(largeArcMax, deltaVectorUnit));
            rightPositionLongLat = shape.cartesianToCartographic(rightPosition);
        }

        // A unit vector pointing from the shape's center to the small position.
        UnitCartesian smallPositionCartUnit = smallPositionCart.normalize();

        // The angles, seen from the shape's center, between the small position and the ends of the arc.
        double startThetaRad = smallPositionCartUnit.angleBetween(leftPosition.normalize());
        double endThetaRad = smallPositionCartUnit.angleBetween(rightPosition.normalize());
        double arcThetaRad = endThetaRad - startThetaRad;

        double terrainResolution = getTerrainResolution(terrainProvider);

        // The distance interval at which the search for a local maximum stops.
        double distanceTolerance = (terrainResolution * shape.getSemimajorAxisLength() * 0.01) / sinTheta;

        final int INITIAL_SEGMENT_COUNT = 3;

        // Use at least two segments, otherwise segments of at most a third of the terrain resolution.
        int segmentSubdivisionCount = Math.max((int) Math.ceil(arcThetaRad / (terrainResolution / 3.0)), INITIAL_SEGMENT_COUNT - 1);

        // Node 0 is the left end and node segmentSubdivisionCount the right end; the loop fills
        // the interior nodes between them.
        double[] lambdaDistance = new double[segmentSubdivisionCount + 1];
        double[] dotProductsBetweenSurfaceUnitAndLToPosition = new double[segmentSubdivisionCount + 1];
        // Only interior nodes 1 to segmentSubdivisionCount − 1 can be recorded, each at most once,
        // so segmentSubdivisionCount − 1 slots always suffice.
        int[] localMaximumIndex = new int[segmentSubdivisionCount - 1];

        double deltaTheta = arcThetaRad / segmentSubdivisionCount;

        double radius = smallPositionCart.getMagnitude();

        Cartesian discreteMaximum = leftPosition;
        // −1 is the least possible dot product of two unit vectors, so the first node with a
        // comparable value replaces leftPosition. If every value is NaN, leftPosition is returned.
        double discreteMaximumDotProductBetweenSurfaceUnitAndLToPosition = -1;

        int localMaximumCount = 0;
        double firstDoublePreviousDotProductBetweenSurfaceUnitAndLToPosition = Double.NaN;
        double previousDotProductBetweenSurfaceUnitAndLToPosition = Double.NaN;
        // This −1 becomes the value before node 1 in the local-maximum test. Node 1 therefore
        // counts as a local maximum when it exceeds −1 and node 2 is lower.
        double dotProductBetweenSurfaceUnitAndLToPosition = -1;

        lambdaDistance[0] = largeArcMin;
        dotProductsBetweenSurfaceUnitAndLToPosition[0] = -1;

        // Theta is measured from the direction of smallPositionCart and starts at the left end of
        // the interval. The right end is evaluated after the loop, not here.
        double theta = startThetaRad;
        for (int i = 1; i < segmentSubdivisionCount; ++i) {
            theta += deltaTheta;

            firstDoublePreviousDotProductBetweenSurfaceUnitAndLToPosition = previousDotProductBetweenSurfaceUnitAndLToPosition;
            previousDotProductBetweenSurfaceUnitAndLToPosition = dotProductBetweenSurfaceUnitAndLToPosition;

            // Distance along the line to the point seen at angle theta from the shape's center (law of sines).
            double sinThetaPlusDeltaTheta = Math.sin(theta);
            double cosThetaPlusDeltaTheta = Math.cos(theta);
            // Law of sines in the triangle formed by the shape's center, the lower end and the
            // node. Take r as the lower end's distance from the center and z as the angle between
            // the line and the up vector, so cosTheta and sinTheta are cos z and sin z. Then d =
            // r·sin(theta) / sin(z − theta), and the denominator expands to sin z·cos theta − cos
            // z·sin theta. Example: a line at right angles to up (cosTheta 0, sinTheta 1), with r
            // = 6,378,137 m and theta = 1e-5 rad, gives d ≈ 63.78 m.
            double d = (radius * Math.sin(theta)) / (sinTheta * cosThetaPlusDeltaTheta - cosTheta * sinThetaPlusDeltaTheta);
            // Evaluate node.
            Cartesian node = Cartesian.add(smallPositionCart, UnitCartesian.multiply(deltaVectorUnit, d));

            lambdaDistance[i] = d;
            Cartographic nodeLongitudeLatitudeHeight = shape.cartesianToCartographic(node);
            double nodeTerrainHeight = terrainProvider.getHeightRelativeToShape(nodeLongitudeLatitudeHeight.getLongitude(),
                                                                                nodeLongitudeLatitudeHeight.getLatitude());

            // A NaN terrain height is treated as height zero, so the node falls back to the
            // shape's surface.
            if (Double.isNaN(nodeTerrainHeight)) {
                nodeTerrainHeight = 0.0;
            }

            nodeLongitudeLatitudeHeight = new Cartographic(nodeLongitudeLatitudeHeight.getLongitude(),
                                                           nodeLongitudeLatitudeHeight.getLatitude(),
                                                           nodeTerrainHeight);

            Cartesian nodeOnEllipsoid = shape.cartographicToCartesian(nodeLongitudeLatitudeHeight);

            // This is the cosine of the angle between up and the direction from the lower end to
            // the terrain point, which is the sine of that point's elevation angle seen from the
            // lower end. A larger value means the terrain reaches higher above the local
            // horizontal there. Every candidate, refined ones included, is ranked by this value.
            dotProductBetweenSurfaceUnitAndLToPosition = Cartesian.subtract(nodeOnEllipsoid, smallPositionCart).normalize().dot(Cartesian.toCartesian(upVectorUnit));
            if (dotProductBetweenSurfaceUnitAndLToPosition > discreteMaximumDotProductBetweenSurfaceUnitAndLToPosition) {
                discreteMaximumDotProductBetweenSurfaceUnitAndLToPosition = dotProductBetweenSurfaceUnitAndLToPosition;
                discreteMaximum = nodeOnEllipsoid;
            }
            dotProductsBetweenSurfaceUnitAndLToPosition[i] = dotProductBetweenSurfaceUnitAndLToPosition;

            // A local maximum needs a value strictly above its predecessor and strictly above its
            // successor. A plateau of equal values records none and is covered only by the
            // discrete maximum.
            if (i > 1) {
                if (previousDotProductBetweenSurfaceUnitAndLToPosition > firstDoublePreviousDotProductBetweenSurfaceUnitAndLToPosition) {
                    if (dotProductBetweenSurfaceUnitAndLToPosition < previousDotProductBetweenSurfaceUnitAndLToPosition) {
                        localMaximumIndex[localMaximumCount] = i - 1;
                        ++localMaximumCount;
                    }
                }
            }
        }

        // Evaluate the right end of the arc.
        {
            double rightPositionTerrainHeight = terrainProvider.getHeightRelativeToShape(rightPositionLongLat.getLongitude(),
                                                                                         rightPositionLongLat.getLatitude());

            Cartesian rightPositionOnTerrain = shape.cartographicToCartesian(new Cartographic(rightPositionLongLat.getLongitude(),
                                                                                              rightPositionLongLat.getLatitude(),
                                                                                              rightPositionTerrainHeight));

            double rightDotProductBetweenSurfaceUnitAndLToPosition =
                    Cartesian.subtract(rightPositionOnTerrain, smallPositionCart).normalize().dot(Cartesian.toCartesian(upVectorUnit));
            if (rightDotProductBetweenSurfaceUnitAndLToPosition > discreteMaximumDotProductBetweenSurfaceUnitAndLToPosition) {
                discreteMaximumDotProductBetweenSurfaceUnitAndLToPosition = rightDotProductBetweenSurfaceUnitAndLToPosition;
                discreteMaximum = rightPositionOnTerrain;
            }

            lambdaDistance[segmentSubdivisionCount] = largeArcMax;
            dotProductsBetweenSurfaceUnitAndLToPosition[segmentSubdivisionCount] = rightDotProductBetweenSurfaceUnitAndLToPosition;

            // The last interior node is checked here against the right end, which the loop never
            // evaluates.
            if (dotProductBetweenSurfaceUnitAndLToPosition > previousDotProductBetweenSurfaceUnitAndLToPosition) {
                if (rightDotProductBetweenSurfaceUnitAndLToPosition < dotProductBetweenSurfaceUnitAndLToPosition) {
                    localMaximumIndex[localMaximumCount] = segmentSubdivisionCount - 1;
                    ++localMaximumCount;
                }
            }
        }

        // Each recorded index lies between 1 and segmentSubdivisionCount − 1, so both neighbours
        // exist and bracket the refinement.
        for (int k = 0; k < localMaximumCount; ++k) {
            int maximum = localMaximumIndex[k];

            int leftIndex = maximum - 1;
            int rightIndex = maximum + 1;

            Cartesian[] point = {null};
            double[] dotProductBetweenSurfaceUnitAndLToPosition2 = {0.0};
            boolean evaluated = tryEvaluateMaximum(terrainProvider,
                                                   shape,
                                                   smallPositionCart,
                                                   upVectorUnit,
                                                   deltaVectorUnit,
                                                   lambdaDistance[leftIndex],
                                                   lambdaDistance[maximum],
                                                   dotProductsBetweenSurfaceUnitAndLToPosition[maximum],
                                                   lambdaDistance[rightIndex],
                                                   distanceTolerance,
                                                   point,
                                                   dotProductBetweenSurfaceUnitAndLToPosition2);
            // A refined value replaces the current best only when strictly larger; otherwise the
            // discrete maximum from the sampling stands.
            if (evaluated && dotProductBetweenSurfaceUnitAndLToPosition2[0] > discreteMaximumDotProductBetweenSurfaceUnitAndLToPosition) {
                discreteMaximumDotProductBetweenSurfaceUnitAndLToPosition = dotProductBetweenSurfaceUnitAndLToPosition2[0];
                discreteMaximum = point[0];
            }
        }

        return discreteMaximum;
    }

    /**
     * Refines a maximum bracketed by leftDistance and rightDistance, with evalDistance the best
     * sample inside. On return, evaluatedPoint holds the terrain point beneath evalDistance and
     * the out value holds its dot product.
     */
    private static boolean tryEvaluateMaximum(TerrainProvider terrainProvider,
                                              Ellipsoid shape,
                                              Cartesian smallPosition,
                                              UnitCartesian upVectorUnit,
                                              UnitCartesian deltaVectorUnit,
                                              double leftDistance,
                                              double evalDistance,
                                              double evalDotProductBetweenSurfaceUnitAndLToPosition,
                                              double rightDistance,
                                              double distanceTolerance,
                                              @Nonnull
                                              Cartesian[] evaluatedPoint,
                                              @Nonnull
                                              double[] dotProductBetweenSurfaceUnitAndLToPosition)
    {
        // Use golden-section search between leftDistance and rightDistance to refine the local maximum
        // found near evalDistance.

        while (true) {
            double leftToEvalSizeUnscaled = evalDistance - leftDistance;
            double evalToRightSizeUnscaled = rightDistance - evalDistance;

            // Place the new sample inside the larger of the two intervals.
            boolean sampleRight = evalToRightSizeUnscaled > leftToEvalSizeUnscaled;
            double gotoDistance;
            if (sampleRight) {
                // Example: left 0, eval 10 and right 30 put the new sample at 10 + 0.381966 × 20 ≈
                // 17.64.
                gotoDistance = evalDistance + s_goldenStep * evalToRightSizeUnscaled;
            }
            else {
                gotoDistance = evalDistance - s_goldenStep * leftToEvalSizeUnscaled;
            }

            // Compute the position at gotoDistance.
            Cartographic gotoPositionLongLat = shape.cartesianToCartographic(Cartesian.add(smallPosition,
                                                                                           UnitCartesian.multiply(deltaVectorUnit, gotoDistance)));

            double gotoPositionRelativeHeight = terrainProvider.getHeightRelativeToShape(gotoPositionLongLat.getLongitude(),
                                                                                         gotoPositionLongLat.getLatitude());

            gotoPositionLongLat = new Cartographic(gotoPositionLongLat.getLongitude(),
                                                   gotoPositionLongLat.getLatitude(),
                                                   gotoPositionRelativeHeight);

            Cartesian gotoPositionCartesian = shape.cartographicToCartesian(gotoPositionLongLat);

            double gotoDotProductBetweenSurfaceUnitAndLToPosition =
                    Cartesian.subtract(gotoPositionCartesian, smallPosition).normalize().dot(Cartesian.toCartesian(upVectorUnit));

            // Order the evaluated sample and the new sample along the line.
            double lowerDistance = sampleRight ? evalDistance : gotoDistance;
            double lowerDotProductBetweenSurfaceUnitAndLToPosition =
                    sampleRight ? evalDotProductBetweenSurfaceUnitAndLToPosition : gotoDotProductBetweenSurfaceUnitAndLToPosition;
            double upperDistance = sampleRight ? gotoDistance : evalDistance;
            double upperDotProductBetweenSurfaceUnitAndLToPosition =
                    sampleRight ? gotoDotProductBetweenSurfaceUnitAndLToPosition : evalDotProductBetweenSurfaceUnitAndLToPosition;

            // Keep [left, right] bracketing the larger of the two samples.
            if (upperDotProductBetweenSurfaceUnitAndLToPosition > lowerDotProductBetweenSurfaceUnitAndLToPosition) {
                // Continuing the example, a higher sample at 17.64 makes the bracket 10, 17.64,
                // 30; otherwise it becomes 0, 10, 17.64. Each pass shrinks the bracket and keeps
                // the best sample inside it.
                leftDistance = lowerDistance;
                evalDistance = upperDistance;
                evalDotProductBetweenSurfaceUnitAndLToPosition = upperDotProductBetweenSurfaceUnitAndLToPosition;
            }
            else {
                evalDistance = lowerDistance;
                evalDotProductBetweenSurfaceUnitAndLToPosition = lowerDotProductBetweenSurfaceUnitAndLToPosition;
                rightDistance = upperDistance;
            }

            // Stops once the two samples just compared agree within the relative tolerance of
            // isConvergedInValue.
            if (isConvergedInValue(lowerDotProductBetweenSurfaceUnitAndLToPosition, upperDotProductBetweenSurfaceUnitAndLToPosition)) {
                break;
            }

            // Written as a negation so that a NaN width also ends the loop; a width ≤ tolerance
            // test would be false for NaN.
            if (!(rightDistance - leftDistance > distanceTolerance)) {
                break;
            }
        }

        // Return the "most-maximum" distance.
        Cartographic evalPositionLongLat = shape.cartesianToCartographic(Cartesian.add(smallPosition,
                                                                                       UnitCartesian.multiply(deltaVectorUnit, evalDistance)));

        // Terrain beneath evalDistance is sampled again because only its dot product, not its
        // position, was kept during the search.
        double evalPositionRelativeHeight = terrainProvider.getHeightRelativeToShape(evalPositionLongLat.getLongitude(),
                                                                                     evalPositionLongLat.getLatitude());

        evalPositionLongLat = new Cartographic(evalPositionLongLat.getLongitude(),
                                               evalPositionLongLat.getLatitude(),
                                               evalPositionRelativeHeight);

        evaluatedPoint[0] = shape.cartographicToCartesian(evalPositionLongLat);
        dotProductBetweenSurfaceUnitAndLToPosition[0] = evalDotProductBetweenSurfaceUnitAndLToPosition;
        return true;
    }

    /**
     * Returns the spacing in radians; callers multiply it by a radius to get meters.
     */
    private static double getTerrainResolution(TerrainProvider terrainProvider)
    {
        // The terrain resolution.
        double terrainResolution = terrainProvider.getMinimumSampleSpacing();
        // Use one arc second for terrain providers that report a zero resolution.
        if (terrainResolution == 0) {
            // One arc second is 1/3600 degree, about 4.848e-6 rad, or roughly 31 m along a
            // 6,378,137 m radius.
            return Trig.degreesMinutesSecondsToRadians(0, 0, 0, 1.0);
        }
        else {
            return terrainResolution;
        }
    }

    /**
     * If there are two solutions to the {@code deltaVectorUnit}'s grazing locations, we need one that
     * is along the deltaVectorUnit, not behind it.
     */
    @Nonnull
    private static Cartesian computeEllipsoidGrazingLocation(Ellipsoid shape,
                                                             Cartesian smallPosition,
                                                             UnitCartesian deltaVectorUnit)
    {
        // A point already on the surface is its own answer, so the grazing search is skipped.
        if (shape.isAtSurface(smallPosition)) {
            return smallPosition;
        }

        Cartesian[] grazingLocations = shape.grazingAngleLocations(smallPosition, deltaVectorUnit);

        // Of the two candidates, the one whose direction from the point lies closer to
        // deltaVectorUnit is ahead along the line. On a tie, the second is returned.
        if (Cartesian.subtract(grazingLocations[0], smallPosition).normalize().angleBetween(deltaVectorUnit) <
            Cartesian.subtract(grazingLocations[1], smallPosition).normalize().angleBetween(deltaVectorUnit)) {
            return grazingLocations[0];
        }

        return grazingLocations[1];
    }

    /**
     * Relative test against xj that turns absolute near zero.
     */
    private static boolean isConvergedInValue(double xi, double xj)
    {
        // Check for a value convergence
        double xjMag = Math.abs(xj);

        double tolerance = 1e-8;
        // When |xj| ≤ 1e-8, the test becomes absolute at 1e-10. Example: xi = 0.5 and xj =
        // 0.500000004 differ relatively by 8e-9, below 1e-8, so they count as converged. xi = 0
        // and xj = 1e-9 differ absolutely by 1e-9, so they do not.
        if (xjMag <= tolerance) {
            tolerance = 1e-10;
            xjMag = 1;
        }

        return Math.abs((xj - xi) / xjMag) < tolerance;
    }

    /**
     * The value to use for the default minimum terrain height above the ellipsoid, in meters.
     */
    public static final double DefaultMinimumTerrainHeight = -12120;

    /**
     * The value to use for the default maximum terrain height above the ellipsoid, in meters.
     */
    public static final double DefaultMaximumTerrainHeight = 8936.211744;

    // The golden-section step fraction, approximately (3 - sqrt(5)) / 2.
    private static final double s_goldenStep = 0.3819660112501052;
}
