/*
 * Holds a coin count with its icon and id; @Keep blocks shrinker renaming.
 */
package pdb.app.billing

import androidx.annotation.Keep

@Keep
data class CoinProduct(
    val coins: Int,
    val icon: String,
    val id: String
)
