/*
 * Builds an access constraint whose value is the elevation angle of the line between the two ends
 * of a link, measured above terrain supplied by a terrain provider. Properties set the terrain
 * provider, the height band searched along the line, the tolerance and which link end is
 * constrained; every setter rejects changes once the object is frozen. buildQueryEvaluator checks
 * these properties and registers a callback; the callback later observes both link ends in the
 * terrain shape's fixed frame. It then wraps them in the nested Evaluator, which calls
 * TerrainAlongLine at each time. Copying and definition comparison cover each configurable field
 * so that equal setups compare and hash alike.
 */
package agi.foundation.access.constraints;

import agi.foundation.ComponentLibrary;
import agi.foundation.EvaluatorGroup;
import agi.foundation.IServiceProvider;
import agi.foundation.Localization;
import agi.foundation.Motion1;
import agi.foundation.PropertyInvalidException;
import agi.foundation.TypeLiteral;
import agi.foundation.access.AccessConstraint;
import agi.foundation.access.AccessConstraintEvaluator;
import agi.foundation.access.AccessConstraintHelper;
import agi.foundation.access.AccessConstraintSampling;
import agi.foundation.access.ConstraintQueryBuilder;
import agi.foundation.access.ILinkConstraint;
import agi.foundation.access.LinkRole;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.StringHelper;
import agi.foundation.coordinates.Cartesian;
import agi.foundation.geometry.GeometryTransformer;
import agi.foundation.geometry.ILocationPointService;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.PointEvaluator;
import agi.foundation.geometry.PointVectorToPoint;
import agi.foundation.geometry.VectorDisplacement;
import agi.foundation.geometry.shapes.Ellipsoid;
import agi.foundation.infrastructure.CopyContext;
import agi.foundation.infrastructure.DefinitionalObject;
import agi.foundation.infrastructure.DependencyEnumerator;
import agi.foundation.infrastructure.EvaluatorHelper;
import agi.foundation.infrastructure.HashCode;
import agi.foundation.infrastructure.ServiceHelper;
import agi.foundation.terrain.TerrainAlongLine;
import agi.foundation.terrain.TerrainProvider;
import agi.foundation.time.JulianDate;
import agi.foundation.time.TimeIntervalCollection;

import javax.annotation.Nonnull;

/**
 * Defines a constraint on the line-of-sight between two points in space.
 */
public class TerrainLineOfSightConstraint extends AccessConstraint implements ILinkConstraint {
    /**
     * Initializes a new instance of the {@link TerrainLineOfSightConstraint} class with no TerrainProvider.
     */
    public TerrainLineOfSightConstraint() {
        // No terrain provider is set here, so one must be assigned before buildQueryEvaluator,
        // which otherwise throws PropertyInvalidException for TerrainProvider.
        this(null, LinkRole.getDefault(), null);
    }

    /**
     * Initializes a new instance of the {@link TerrainLineOfSightConstraint} class with the specified
     * TerrainProvider.
     *
     * @param terrainProvider The terrain for the line-of-sight.
     */
    public TerrainLineOfSightConstraint(TerrainProvider terrainProvider) {
        this(null, LinkRole.getDefault(), terrainProvider);
    }

    /**
     * Initializes a new instance of the {@link TerrainLineOfSightConstraint} class with the specified
     * constrained link, link end and TerrainProvider.
     *
     * @param constrainedLink    The link this constraint gets attached to.
     * @param constrainedLinkEnd The end of the link this constraint gets attached to.
     * @param terrainProvider The terrain for the line-of-sight.
     */
    public TerrainLineOfSightConstraint(IServiceProvider constrainedLink, @Nonnull LinkRole constrainedLinkEnd,
                                        TerrainProvider terrainProvider) {
        // The license check runs first, so an unlicensed caller fails before any state is stored;
        // the copy constructor skips this check.
        ComponentLibrary.getTerrainAnalysis().validateLicense();
        // Sets where this constraint falls in the evaluation order relative to other constraints.
        setEvaluationOrder(500);
        m_constrainedLink = constrainedLink;
        m_constrainedLinkEnd = constrainedLinkEnd;
        m_terrainProvider = terrainProvider;
    }

    /**
     * Initializes a new instance of {@link TerrainLineOfSightConstraint} that is a copy of the specified
     * {@link TerrainLineOfSightConstraint}.
     *
     * @param constraint The instance to copy.
     * @param context The CopyContext instance that controls the copying process.
     */
    protected TerrainLineOfSightConstraint(@Nonnull TerrainLineOfSightConstraint constraint,
                                           @Nonnull CopyContext context) {
        super(constraint, context);
        // The provider and the link go through the copy context so a deep copy can substitute
        // copied instances; the link end, tolerance and heights are plain values assigned
        // directly.
        m_terrainProvider = context.updateReference(constraint.m_terrainProvider);
        m_constrainedLink = context.updateReference(constraint.m_constrainedLink);
        m_constrainedLinkEnd = constraint.m_constrainedLinkEnd;
        m_tolerance = constraint.m_tolerance;
        m_minimumTerrainHeight = constraint.m_minimumTerrainHeight;
        m_maximumTerrainHeight = constraint.m_maximumTerrainHeight;
    }

    public Object clone(CopyContext context) {
        return new TerrainLineOfSightConstraint(this, context);
    }

    /**
     * Two constraints match only if the other is the same type and the terrain provider,
     * tolerance, both heights, link and link end all have the same definition; the exact-class
     * check then runs last.
     */
    protected final boolean checkForSameDefinition(AccessConstraint other) {
        TerrainLineOfSightConstraint cast = other instanceof TerrainLineOfSightConstraint ? (TerrainLineOfSightConstraint) other : null;
        return cast != null &&
               areSameDefinition(m_terrainProvider, cast.m_terrainProvider) &&
               areSameDefinition(m_tolerance, cast.m_tolerance) &&
               areSameDefinition(m_minimumTerrainHeight, cast.m_minimumTerrainHeight) &&
               areSameDefinition(m_maximumTerrainHeight, cast.m_maximumTerrainHeight) &&
               areSameDefinition(m_constrainedLink, cast.m_constrainedLink) &&
               areSameDefinition(m_constrainedLinkEnd, cast.m_constrainedLinkEnd) &&
               checkForSameDefinition(cast);
    }

    /**
     * Returns false for any subclass instance, so a subclass must override this overload to be
     * compared as equal to anything.
     */
    protected boolean checkForSameDefinition(TerrainLineOfSightConstraint other) {
        return (other != null) &&
               (other.getClass() == TerrainLineOfSightConstraint.class);
    }

    @Override
    protected int computeCurrentDefinitionHashCode() {
        // Hashes the same fields that checkForSameDefinition compares, plus the base hash, so
        // definitions that compare equal also hash equal.
        return HashCode.combine(new int[]{689094956,
                super.computeCurrentDefinitionHashCode(),
                getDefinitionHashCode(m_tolerance),
                getDefinitionHashCode(m_minimumTerrainHeight),
                getDefinitionHashCode(m_maximumTerrainHeight),
                DefinitionalObject.getDefinitionHashCode(m_constrainedLink),
                DefinitionalObject.getDefinitionHashCode(m_constrainedLinkEnd),
                DefinitionalObject.getDefinitionHashCode(m_terrainProvider)});
    }

    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator) {
        // Adds the constrained link to the base class dependencies so that whatever it refers to
        // is visited as well.
        super.enumerateDependencies(enumerator);
        enumerator.enumerateAnyObject(m_constrainedLink);
    }

    /**
     * Terrain provider used to evaluate the constraint.
     */
    public final TerrainProvider getTerrainProvider() {
        return m_terrainProvider;
    }

    public final void setTerrainProvider(TerrainProvider value) {
        // Each setter calls throwIfFrozen first, so a frozen constraint cannot change after its
        // definition hash may have been used.
        throwIfFrozen();
        m_terrainProvider = value;
    }

    /**
     * The minimum terrain height above TerrainProvider.Shape considered along the line-of-sight.
     *
     * <p>Defaults to -12120.</p>
     */
    public final double getMinimumTerrainHeight() {
        return m_minimumTerrainHeight;
    }

    public final void setMinimumTerrainHeight(double value) {
        throwIfFrozen();
        m_minimumTerrainHeight = value;
    }

    /**
     * The maximum terrain height above TerrainProvider.Shape considered along the line-of-sight.
     *
     * <p>Defaults to 8936.211744.</p>
     */
    public final double getMaximumTerrainHeight() {
        return m_maximumTerrainHeight;
    }

    public final void setMaximumTerrainHeight(double value) {
        throwIfFrozen();
        m_maximumTerrainHeight = value;
    }

    /**
     * The tolerance used when evaluating the constraint.
     *
     * <p>Defaults to 1e-8.</p>
     */
    public final double getTolerance() {
        return m_tolerance;
    }

    public final void setTolerance(double value) {
        throwIfFrozen();
        m_tolerance = value;
    }

    /**
     * The link whose end this constraint is attached to.
     */
    public final IServiceProvider getConstrainedLink() {
        return m_constrainedLink;
    }

    public final void setConstrainedLink(IServiceProvider value) {
        throwIfFrozen();
        m_constrainedLink = value;
    }

    /**
     * The end of the link this constraint is attached to.
     *
     * <p>Defaults to LinkRole.Default.</p>
     */
    @Nonnull
    public final LinkRole getConstrainedLinkEnd() {
        return m_constrainedLinkEnd;
    }

    public final void setConstrainedLinkEnd(@Nonnull LinkRole value) {
        throwIfFrozen();
        m_constrainedLinkEnd = value;
    }

    @Override
    public String toString() {
        // Reports only the maximum terrain height, formatted in exponential notation with three
        // decimals.
        return StringHelper.format("TerrainLineOfSightConstraint: MaximumTerrainHeight: {0:E3}",
                                   new Object[]{getMaximumTerrainHeight()});
    }

    @Override
    public void buildQueryEvaluator(ConstraintQueryBuilder builder, EvaluatorGroup group) {
        if (builder == null) {
            throw new ArgumentNullException("builder");
        }

        if (group == null) {
            throw new ArgumentNullException("group");
        }

        // The band check runs before the other validations; with the defaults, -12120 to
        // 8936.211744 passes.
        if (getMaximumTerrainHeight() < getMinimumTerrainHeight()) {
            throw new PropertyInvalidException("MaximumTerrainHeight", Localization.getMaximumCannotBeLessThanMinimum());
        }

        PropertyInvalidException.validateGreaterThanZero(getTolerance(), "Tolerance");
        PropertyInvalidException.validateNonNull(getTerrainProvider(), "TerrainProvider");
        // The maximum must also be positive, so a band of -10 to -5 passes the order check above
        // but fails here.
        PropertyInvalidException.validateGreaterThanZero(getMaximumTerrainHeight(), "MaximumTerrainHeight");

        // Registration is deferred: the group later invokes the callback with itself, so the point
        // evaluators built in createEvaluator belong to that group.
        builder.addConstraintFunction(group.createEvaluator(new EvaluatorGroup.Callback0<AccessConstraintEvaluator>(this, "createEvaluator", new Class[]{EvaluatorGroup.class}) {
            @Override
            public AccessConstraintEvaluator invoke(EvaluatorGroup eg) {
                return TerrainLineOfSightConstraint.this.createEvaluator(eg);
            }
        }));
    }

    @Nonnull
    private AccessConstraintEvaluator createEvaluator(@Nonnull EvaluatorGroup group) {
        // The displacement vector and the constrained end are resolved from the link and link end
        // set on this constraint.
        VectorDisplacement thisVector = AccessConstraintHelper.getDisplacementVectorForLinkConstraint(this);
        IServiceProvider constrainedLinkEnd = AccessConstraintHelper.getConstrainedLinkEnd(this);
        Point thisPoint = ServiceHelper.getService(new TypeLiteral<ILocationPointService>(){},
                                                   constrainedLinkEnd).getLocationPoint();
        // The far point is built from the displacement vector and the near point, so both ends
        // follow the same link geometry.
        PointVectorToPoint otherPoint = new PointVectorToPoint(thisVector, thisPoint);
        TerrainProvider terrain = getTerrainProvider();
        // Both ends are observed in the terrain shape's fixed frame, so the two Cartesians passed
        // to TerrainAlongLine share the frame the terrain is defined in.
        PointEvaluator thisInFixedEvaluator = GeometryTransformer.observePoint(thisPoint,
            terrain.getShapeFixedFrame(), group);
        PointEvaluator otherInFixedEvaluator = GeometryTransformer.observePoint(otherPoint,
            terrain.getShapeFixedFrame(), group);
        // The heights are not passed here; the Evaluator constructor reads them from the
        // constraint, so it captures the values in force when it is created.
        return new Evaluator(group, this, thisInFixedEvaluator, otherInFixedEvaluator,
                             terrain, terrain.getShape(),  getTolerance());
    }

    /**
     * Must be greater than zero when the evaluator is built.
     */
    private double m_tolerance = 1e-8;
    private IServiceProvider m_constrainedLink;
    @Nonnull
    private LinkRole m_constrainedLinkEnd = LinkRole.getDefault();
    /**
     * Lower bound of the terrain height band along the line; must not exceed the maximum.
     */
    private double m_minimumTerrainHeight = -12120.0;
    /**
     * Upper bound of the terrain height band; must be greater than zero and not below the minimum.
     */
    private double m_maximumTerrainHeight = 8936.211744;
    private TerrainProvider m_terrainProvider;

    /**
     * Computes the constraint value at a time from the two fixed-frame point evaluators and the
     * terrain provider, and optionally suggests the next sample time.
     */
    private static final class Evaluator extends AccessConstraintEvaluator {
        public Evaluator(@Nonnull EvaluatorGroup group,
                         @Nonnull TerrainLineOfSightConstraint constraint,
                         @Nonnull PointEvaluator thisInFixedEvaluator,
                         @Nonnull PointEvaluator otherInFixedEvaluator,
                         @Nonnull TerrainProvider terrainProvider,
                         Ellipsoid terrainShape,
                         double tolerance) {
            super(group);
            if (thisInFixedEvaluator == null) {
                throw new ArgumentNullException("thisInFixedEvaluator");
            }
            if (otherInFixedEvaluator == null) {
                throw new ArgumentNullException("otherInFixedEvaluator");
            }

            // A sampling evaluator is created only when the constraint's sampling asks for
            // function suggestions; otherwise m_sampling stays null and getNextSampleSuggestion
            // returns its input.
            if (constraint.getSampling().getUseFunctionSamplingSuggestion()) {
                m_sampling = AccessConstraintSampling.getNextStepFromRelativeMotionEvaluator(
                        constraint, 0.05, group);
            }
            m_thisInFixedEvaluator = thisInFixedEvaluator;
            m_otherInFixedEvaluator = otherInFixedEvaluator;
            m_terrainProvider = terrainProvider;
            m_shape = terrainShape;
            m_minimumTerrainHeight = constraint.getMinimumTerrainHeight();
            m_maximumTerrainHeight = constraint.getMaximumTerrainHeight();
            setTolerance(tolerance);
        }

        /**
         * The point evaluators are first copied by reference and then remapped through the copy
         * context in updateEvaluatorReferences, so a copied evaluator uses copied sub-evaluators
         * where the context supplies them.
         */
        private Evaluator(@Nonnull Evaluator original, @Nonnull CopyContext context) {
            super(original, context);
            m_thisInFixedEvaluator = original.m_thisInFixedEvaluator;
            m_otherInFixedEvaluator = original.m_otherInFixedEvaluator;
            m_terrainProvider = context.updateReference(original.m_terrainProvider);
            m_shape = context.updateReference(original.m_shape);
            m_sampling = original.m_sampling;
            m_minimumTerrainHeight = original.m_minimumTerrainHeight;
            m_maximumTerrainHeight = original.m_maximumTerrainHeight;
            // The sampling evaluator is remapped there as well; it is null when suggestions are
            // disabled.
            updateEvaluatorReferences(context);
        }

        public void updateEvaluatorReferences(CopyContext context) {
            m_thisInFixedEvaluator = context.updateReference(m_thisInFixedEvaluator);
            m_otherInFixedEvaluator = context.updateReference(m_otherInFixedEvaluator);
            m_sampling = context.updateReference(m_sampling);
        }

        public Object clone(CopyContext context) {
            return new Evaluator(this, context);
        }

        @Override
        protected void dispose(boolean disposing) {
            // The flag makes a second dispose a no-op, so the point evaluators and the sampling
            // evaluator are each closed at most once.
            if (!m_isDisposed && disposing) {
                m_isDisposed = true;
                m_thisInFixedEvaluator.close();
                m_otherInFixedEvaluator.close();
                if (m_sampling != null) {
                    m_sampling.close();
                }
            }
        }

        @Override
        public TimeIntervalCollection getAvailabilityIntervals(TimeIntervalCollection result) {
            // Availability depends only on the two point evaluators; the sampling evaluator does
            // not limit when the constraint can be evaluated.
            return EvaluatorHelper.getAvailabilityIntervals(result, m_thisInFixedEvaluator, m_otherInFixedEvaluator);
        }

        @Override
        public boolean isAvailable(@Nonnull JulianDate time) {
            return EvaluatorHelper.allEvaluatorsAreAvailable(time, m_thisInFixedEvaluator, m_otherInFixedEvaluator);
        }

        @Override
        public boolean getIsTimeVarying() {
            // The sampling evaluator is included here, so this result also reflects the sampling
            // evaluator when one is set.
            return EvaluatorHelper.anyEvaluatorIsTimeVarying(m_thisInFixedEvaluator, m_otherInFixedEvaluator, m_sampling);
        }

        @Override
        public boolean getIsThreadSafe() {
            return EvaluatorHelper.allEvaluatorsAreThreadSafe(m_thisInFixedEvaluator, m_otherInFixedEvaluator, m_sampling);
        }

        @Override
        public Double evaluate(@Nonnull JulianDate time) {
            // Both ends are evaluated at the same time, so the value describes the link at a
            // single instant.
            Cartesian thisInFixed = m_thisInFixedEvaluator.evaluate(time);
            Cartesian otherInFixed = m_otherInFixedEvaluator.evaluate(time);
            return TerrainAlongLine.computeElevationAngleAboveTerrain(thisInFixed, otherInFixed, m_terrainProvider,
                                                                      m_minimumTerrainHeight, m_maximumTerrainHeight);
        }

        /**
         * Gets the suggested next sampling time from the sampling evaluator, if it is set and available;
         * otherwise returns the given time.
         *
         * @param value An arbitrary time value.
         * @return The suggested next sampling time.
         */
        @Override
        @Nonnull
        public JulianDate getNextSampleSuggestion(@Nonnull JulianDate value) {
            // The suggestion is used only if a sampling evaluator exists and is available at this
            // time; otherwise the given time is returned unchanged.
            if (m_sampling != null && m_sampling.isAvailable(value)) {
                return m_sampling.evaluate(value);
            }
            return value;
        }

        @Override
        @Nonnull
        public Motion1<Double> evaluate(@Nonnull JulianDate time, int degree) {
            // The requested degree is ignored: the result always holds one element, the value from
            // evaluate(time), with no derivatives.
            return new Motion1<Double>(new Double[]{evaluate(time)});
        }

        private Ellipsoid m_shape;
        @Nonnull
        private TerrainProvider m_terrainProvider;
        private double m_minimumTerrainHeight;
        private double m_maximumTerrainHeight;
        /**
         * Set on the first dispose call with disposing true and checked on later calls.
         */
        private boolean m_isDisposed;
        @Nonnull
        private PointEvaluator m_thisInFixedEvaluator;
        @Nonnull
        private PointEvaluator m_otherInFixedEvaluator;
        /**
         * Null unless function sampling suggestions were enabled on the constraint when this
         * evaluator was built.
         */
        private agi.foundation.Evaluator<JulianDate> m_sampling;
    }
}
