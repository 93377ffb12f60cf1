/*
 * Pairs every product list from upstream with the same fixed premium product and emits the pair
 * downstream.
 */
package pdb.app.billing

import kotlinx.coroutines.flow.FlowCollector
import unnamed.Product
import unnamed.ValuePair

class ProductPairCollector(private val downstream: FlowCollector<ValuePair<PremiumProduct, List<Product>>>, private val product: PremiumProduct) : FlowCollector<List<Product>> {
    override suspend fun emit(value: List<Product>) {
        downstream.emit(ValuePair(product, value))
    }
}
