/*
 * Exposes a UserConfigs flow as a flow of its purchasePopup values. Each collect runs the upstream
 * through PurchasePopupCollector.
 */
package pdb.app.user.irl.feed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.network.PurchasePopup
import pdb.app.network.UserConfigs

class PurchasePopupFlow2(
    private val upstream: Flow<UserConfigs>,
) : Flow<PurchasePopup> {
    override suspend fun collect(collector: FlowCollector<PurchasePopup>) {
        upstream.collect(PurchasePopupCollector(collector))
    }
}
