/*
 * Pairs firstItemPosition minus itemCount, after MathUtils.atLeast with 0, with itemCount
 * unchanged.
 */
package pdb.app.chat

import unnamed.MathUtils

fun clampedPair(
    firstItemPosition: Int,
    itemCount: Int,
): Pair<Int, Int> {
    val diff = firstItemPosition - itemCount
    val adjusted = MathUtils.atLeast(diff, 0)
    return adjusted to itemCount
}
