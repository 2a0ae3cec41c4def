// Stand-in for the core library's central body, which is not here. This library only passes
// central bodies along, so the stand-in has no members.
package agi.foundation.celestial;

/**
 * A celestial body, such as the Earth, about which positions are given.
 */
public class CentralBody {
}
