/*
 * Wraps a flow of product lists so that collecting it yields each list paired with the given
 * premium product, in upstream order and only while collected.
 */
package pdb.app.billing

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import unnamed.Product
import unnamed.ValuePair

class ProductPairFlow(private val source: Flow<List<Product>>, private val product: PremiumProduct) : Flow<ValuePair<PremiumProduct, List<Product>>> {
    override suspend fun collect(collector: FlowCollector<ValuePair<PremiumProduct, List<Product>>>) {
        source.collect(ProductPairCollector(collector, product))
    }
}
