/*
 * FontWeightType is a third name for the FontWeight2 weight enum.
 */
package unnamed

typealias FontWeightType = FontWeight2
