/*
 * One check-in entry holding a coin count, a next-stage seconds value and a status string.
 */
package pdb.app.repo.coin

import androidx.annotation.Keep

@Keep
data class CoinCheckIn(
    val coins: Int,
    val nextStageSecond: Int,
    val status: String,
)
