/*
 * Holds the results list of CoinPack entries, which may be empty.
 */
package pdb.app.repo.coin

import androidx.annotation.Keep

@Keep
data class CoinsAppendPackData(
    val results: List<CoinPack>,
)
