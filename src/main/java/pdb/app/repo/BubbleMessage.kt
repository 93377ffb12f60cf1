/*
 * Keeps a filter with its message text; coin consumption defaults to off.
 */
package pdb.app.repo

import androidx.annotation.Keep

@Keep
data class BubbleMessage(
    val filter: String,
    val message: String,
    val allowConsumeCoins: Boolean = false
)
