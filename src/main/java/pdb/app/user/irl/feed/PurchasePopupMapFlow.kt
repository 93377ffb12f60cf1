/*
 * Cold flow that emits the purchasePopup field of each upstream UserConfigs value, one emission
 * per upstream value.
 */
package pdb.app.user.irl.feed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.network.PurchasePopup
import pdb.app.network.UserConfigs

/**
 * 从[UserConfigs]中获取[PurchasePopup]
 * */
internal class PurchasePopupMapFlow(private val upstream: Flow<UserConfigs>) : Flow<PurchasePopup> {
    override suspend fun collect(collector: FlowCollector<PurchasePopup>) {
        upstream.collect {
            collector.emit(it.purchasePopup)
        }
    }
}
