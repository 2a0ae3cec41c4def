// Plain stand-in for the core library's reference frame, which is not here. There is one
// frame, without rotation, so frames are only passed along and the stand-in has no members.
package agi.foundation.geometry;

/**
 * A frame in which positions are given.
 */
public class ReferenceFrame {
}
