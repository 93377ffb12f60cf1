/*
 * Check-in payload with an availability flag, CoinCheckIn results and an optional challenge that
 * defaults to null.
 */
package pdb.app.repo.coin

import androidx.annotation.Keep

@Keep
data class CoinsCheckInData(
    val available: Boolean,
    val results: List<CoinCheckIn>,
    val challenge: Challenges? = null,
)
