/*
 * Passes a UserConfigs downstream only when its disableSubscriptionOffer field is non-null.
 * Configs where it is null are dropped.
 */
package pdb.app

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.network.UserConfigs

class SubscriptionOfferFilter(private val downstream: FlowCollector<Any?>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val config = value as UserConfigs
        if (config.disableSubscriptionOffer != null) {
            downstream.emit(value)
        }
    }
}
