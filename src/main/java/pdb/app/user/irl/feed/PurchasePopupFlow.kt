/*
 * Wraps a purchase popup flow so every collector receives values through PurchasePopupFilter,
 * which drops popups that are disallowed or shown too recently.
 */
package pdb.app.user.irl.feed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.network.PurchasePopup

class PurchasePopupFlow(
    private val flow: Flow<PurchasePopup>,
) : Flow<PurchasePopup> {

    override suspend fun collect(collector: FlowCollector<PurchasePopup>) {
        flow.collect(
            PurchasePopupFilter(collector),
        )
    }
}
