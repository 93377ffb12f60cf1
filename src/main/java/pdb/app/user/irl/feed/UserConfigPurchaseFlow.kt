/*
 * Exposes a user config flow as a flow of purchase popups, emitting one popup per config through a
 * new collector per collection.
 */
package pdb.app.user.irl.feed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.network.PurchasePopup
import pdb.app.network.UserConfigs

class UserConfigPurchaseFlow(private val upstream: Flow<UserConfigs>) : Flow<PurchasePopup> {
    override suspend fun collect(collector: FlowCollector<PurchasePopup>) {
        upstream.collect(UserConfigPurchaseCollector(collector))
    }
}
