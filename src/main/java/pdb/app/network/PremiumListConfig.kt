/*
 * Groups three nullable premium item lists with a required product ID.
 */
package pdb.app.network

import androidx.annotation.Keep

@Keep
data class PremiumListConfig(
    val current: List<PremiumItem>? = null,
    val normal: List<PremiumItem>? = null,
    val irl: List<PremiumItem>? = null,
    val productID: String,
)
