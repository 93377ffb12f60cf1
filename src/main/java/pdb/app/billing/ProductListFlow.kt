/*
 * Lazily turns each (premium product, product list) pair from the source into (first product or
 * null, premium product) when collected, logging each list on the way.
 */
package pdb.app.billing

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import unnamed.Product
import unnamed.ValuePair

class ProductListFlow(private val source: Flow<ValuePair<PremiumProduct, List<Product>>>) : Flow<ValuePair<Product?, PremiumProduct>> {
    override suspend fun collect(collector: FlowCollector<ValuePair<Product?, PremiumProduct>>) {
        source.collect(ProductListCollector(collector))
    }
}
