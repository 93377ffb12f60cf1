/*
 * Gives Interpolators a second name; both refer to the same type.
 */
package unnamed

typealias AnimationInterpolators = Interpolators
