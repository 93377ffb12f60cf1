/*
 * Wraps an upstream flow so that collectors see only the values that pass SubscriptionOfferFilter.
 */
package pdb.app

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SubscriptionOfferFlow(private val upstream: Flow<Any?>) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect(SubscriptionOfferFilter(collector))
    }
}
