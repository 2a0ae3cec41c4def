// Plain stand-in for the core library's link service, which is not here.
package agi.foundation.access;

import agi.foundation.IServiceProvider;

/**
 * The service of a link: it gives the objects at its two ends.
 */
public interface ILinkService {
    /**
     * Gets the object at the end the link starts at.
     */
    IServiceProvider getTransmitter();

    /**
     * Gets the object at the end the link ends at.
     */
    IServiceProvider getReceiver();
}
