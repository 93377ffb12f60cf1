package unnamed

import pdb.app.common.UserContext
import pdb.app.repo.coin.CoinPack
import pdb.app.repo.coin.CoinsCheckInData

/**
 * State of the coins screen: the coin balance, the check-in calendar and the coin packs offered.
 */
data class CoinsEngageState(
    val balance: Int = 0,
    val checkIn: CoinsCheckInData? = null,
    val packs: List<CoinPack> = emptyList(),
) {
    val coinCount: Int get() = balance

    /** The check-in data, or an empty calendar until the first load. */
    val info: CoinsCheckInData get() = checkIn ?: CoinsCheckInData(available = false, results = emptyList())

    fun checkIn(): CoinsCheckInData = info

    /** The coin image link from the user's app configuration. */
    val coinIcon: String? get() = UserContext.getOrRestoreContext().userConfigState.value.urlConfig?.coinIconLink

    fun coinIconUrl(): String? = coinIcon

    fun iconUrl(): String? = coinIcon
}
