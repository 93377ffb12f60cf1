/*
 * Clamps an Int from below, e.g. 3.atLeast(5) is 5 and 7.atLeast(5) stays 7.
 */
package unnamed

fun Int.atLeast(min: Int): Int = coerceAtLeast(min)
