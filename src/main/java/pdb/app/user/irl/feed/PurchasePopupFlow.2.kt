/*
 * Wraps an upstream purchase popup flow so collectors receive only the popups that pass the
 * display filter.
 */
package pdb.app.user.irl.feed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.network.PurchasePopup

class PurchasePopupFlow(private val upstream: Flow<PurchasePopup>) : Flow<PurchasePopup> {
    override suspend fun collect(collector: FlowCollector<PurchasePopup>) {
        upstream.collect(PurchasePopupFilterCollector(collector))
    }
}
