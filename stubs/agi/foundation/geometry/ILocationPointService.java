// Plain stand-in for the core library's location point service, which is not here.
package agi.foundation.geometry;

/**
 * The service of an object that has a location, such as an end of a link.
 */
public interface ILocationPointService {
    /**
     * Gets the point that gives the object's location.
     */
    Point getLocationPoint();
}
