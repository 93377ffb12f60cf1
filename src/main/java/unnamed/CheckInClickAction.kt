/*
 * Click handler that calls onRequestCheckIn only when state info is available and the check-in
 * status is "ready".
 */
package unnamed

import pdb.app.repo.coin.CoinCheckIn

internal class CheckInClickAction(
    private val state: CoinsEngageState,
    private val checkIn: CoinCheckIn,
    private val onRequestCheckIn: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (!state.info.available) return
        if (checkIn.status != "ready") return
        onRequestCheckIn()
    }
}
