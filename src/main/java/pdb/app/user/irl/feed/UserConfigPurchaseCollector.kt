/*
 * Forwards the purchase popup from each user config downstream, ignoring the rest of the config.
 */
package pdb.app.user.irl.feed

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.network.PurchasePopup
import pdb.app.network.UserConfigs

class UserConfigPurchaseCollector(private val downstream: FlowCollector<PurchasePopup>)
    : FlowCollector<UserConfigs> {

    override suspend fun emit(value: UserConfigs) {
        downstream.emit(value.purchasePopup)
    }
}
