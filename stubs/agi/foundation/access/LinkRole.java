// Plain stand-in for the core library's link role, which is not here.
package agi.foundation.access;

import javax.annotation.Nonnull;

/**
 * The role an object plays at one end of a link.
 */
public enum LinkRole {
    /**
     * The end the link starts at.
     */
    TRANSMITTER,

    /**
     * The end the link ends at.
     */
    RECEIVER;

    /**
     * Gets the role a constraint takes when none is given: {@link #TRANSMITTER}.
     */
    @Nonnull
    public static LinkRole getDefault() {
        return TRANSMITTER;
    }
}
