// Plain stand-in for the core library's link constraint interface, which is not here.
package agi.foundation.access;

import agi.foundation.IServiceProvider;

/**
 * A constraint attached to one end of a link.
 */
public interface ILinkConstraint {
    /**
     * Gets the link the constraint is attached to. The link provides {@link ILinkService}.
     */
    IServiceProvider getConstrainedLink();

    /**
     * Gets the end of the link the constraint is attached to.
     */
    LinkRole getConstrainedLinkEnd();
}
