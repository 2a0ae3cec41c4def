// Plain stand-in for the core library's access constraint helper, which is not here.
package agi.foundation.access;

import agi.foundation.IServiceProvider;
import agi.foundation.TypeLiteral;
import agi.foundation.geometry.ILocationPointService;
import agi.foundation.geometry.Point;
import agi.foundation.geometry.VectorDisplacement;
import agi.foundation.infrastructure.ServiceHelper;

import javax.annotation.Nonnull;

/**
 * Finds the ends of the link that a link constraint is attached to. The link provides
 * {@link ILinkService}, and each end {@link ILocationPointService}.
 */
public final class AccessConstraintHelper {
    private AccessConstraintHelper() {
    }

    /**
     * Gets the object at the end of the link that the constraint is attached to.
     *
     * @param constraint The constraint.
     * @return The object at the constrained end.
     */
    @Nonnull
    public static IServiceProvider getConstrainedLinkEnd(@Nonnull ILinkConstraint constraint) {
        return getLinkEnd(constraint, constraint.getConstrainedLinkEnd());
    }

    /**
     * Gets the vector from the constrained end's location to the other end's location.
     *
     * @param constraint The constraint.
     * @return The displacement from the constrained end to the other end.
     */
    @Nonnull
    public static VectorDisplacement getDisplacementVectorForLinkConstraint(@Nonnull ILinkConstraint constraint) {
        LinkRole role = constraint.getConstrainedLinkEnd();
        LinkRole otherRole = role == LinkRole.TRANSMITTER ? LinkRole.RECEIVER : LinkRole.TRANSMITTER;
        return new VectorDisplacement(getLocationPoint(getLinkEnd(constraint, role)),
                getLocationPoint(getLinkEnd(constraint, otherRole)));
    }

    private static IServiceProvider getLinkEnd(ILinkConstraint constraint, LinkRole role) {
        ILinkService link = ServiceHelper.getService(new TypeLiteral<ILinkService>() {}, constraint.getConstrainedLink());
        return role == LinkRole.TRANSMITTER ? link.getTransmitter() : link.getReceiver();
    }

    private static Point getLocationPoint(IServiceProvider end) {
        return ServiceHelper.getService(new TypeLiteral<ILocationPointService>() {}, end).getLocationPoint();
    }
}
