/*
 * For one premium product, forwards every pair from that product's offer query into the given
 * collector. The call suspends until that query flow completes, and any exception it throws
 * reaches the caller.
 */
package pdb.app.billing

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import unnamed.Product
import unnamed.ValuePair

class ProductQueryMapper(private val purchaseManager: PurchaseManager) {
    suspend operator fun invoke(collector: FlowCollector<ValuePair<PremiumProduct, List<Product>>>, product: PremiumProduct) {
        collector.emitAll(
            ProductPairFlow(
                PurchaseManager.queryPremiumOffers(purchaseManager, product),
                product
            )
        )
    }
}
