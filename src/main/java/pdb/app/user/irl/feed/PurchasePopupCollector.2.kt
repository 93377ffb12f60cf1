/*
 * Forwards the purchasePopup field of each UserConfigs value to the downstream collector without
 * filtering. PurchasePopupFlow2 wraps it.
 */
package pdb.app.user.irl.feed

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.network.PurchasePopup
import pdb.app.network.UserConfigs

class PurchasePopupCollector(
    private val collector: FlowCollector<PurchasePopup>,
) : FlowCollector<UserConfigs> {
    override suspend fun emit(value: UserConfigs) {
        collector.emit(value.purchasePopup)
    }
}
