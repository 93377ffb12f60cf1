/*
 * Checks each Int connection status from upstream and forwards true for 0. Any other status fails
 * the whole collection, so downstream only ever sees true.
 */
package pdb.app.billing

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import unnamed.BillingDisconnectedException

class ConnectedFlow(private val upstream: Flow<Int>) : Flow<Boolean> {

    class ConnectedFlowCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<Int> {
        override suspend fun emit(value: Int) {
            // Any status other than 0 means the connection is not usable
            if (value != 0) {
                // The exception propagates out of collect, and nothing further is emitted.
                throw BillingDisconnectedException()
            }
            downstream.emit(true)
        }
    }

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(ConnectedFlowCollector(collector))
    }
}
