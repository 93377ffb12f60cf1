/*
 * Turns each Boolean from upstream into the manager's current billing client, fetched at emit
 * time, so every upstream signal yields one client downstream whatever its value.
 */
package pdb.app.billing

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import com.android.billingclient.api.BillingClient

class ClientStateFlow(
    private val upstream: Flow<Boolean>,
    private val manager: PurchaseManager
) : Flow<BillingClient> {

    class ClientStateCollector(
        private val downstream: FlowCollector<BillingClient>,
        private val manager: PurchaseManager
    ) : FlowCollector<Boolean> {
        override suspend fun emit(value: Boolean) {
            // Throws NullPointerException when the manager returns no client.
            val client: BillingClient = manager.getBillingClient()!!
            downstream.emit(client)
        }
    }

    override suspend fun collect(collector: FlowCollector<BillingClient>) {
        upstream.collect(ClientStateCollector(collector, manager))
    }
}
