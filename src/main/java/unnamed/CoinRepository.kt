package unnamed

import pdb.app.network.Result
import pdb.app.repo.coin.CoinsAppendPackData
import pdb.app.repo.coin.CoinsCheckInData

/** Coin check-in state and coin packs; the requests go to [CoinsApi]. */
interface CoinRepository {
    companion object {
        /** The check-in state; an error answer is shown (as a toast when [errorToast]) and returned. */
        suspend fun checkInData(errorToast: Boolean): Result<CoinsCheckInData> =
            ApiProvider.retrofit.create(CoinsApi::class.java)
                .getCheckIn()
                .also { it.error.handleError(errorToast) }

        /** The coin packs on offer; an error answer is shown (as a toast when [errorToast]) and returned. */
        suspend fun appendPacks(errorToast: Boolean): Result<CoinsAppendPackData> =
            ApiProvider.retrofit.create(CoinsApi::class.java)
                .getCoinsPacks()
                .also { it.error.handleError(errorToast) }
    }
}
