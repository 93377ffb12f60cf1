package unnamed

import androidx.paging.Pager
import pdb.app.repo.user.CoinTransaction

/**
 * The coin transaction history, paged by server cursor.
 */
data class BalanceState(
    val transactions: Pager<String, CoinTransaction>,
)
