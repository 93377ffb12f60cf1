/*
 * FontWeight is a second name for the FontWeight2 enum of weights.
 */
package unnamed

typealias FontWeight = FontWeight2
