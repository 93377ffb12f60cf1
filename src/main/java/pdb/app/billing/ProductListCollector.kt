package pdb.app.billing

import kotlinx.coroutines.flow.FlowCollector
import unnamed.AppLogger
import unnamed.Product
import unnamed.ValuePair

class ProductListCollector(private val downstream: FlowCollector<ValuePair<Product?, PremiumProduct>>) : FlowCollector<ValuePair<PremiumProduct, List<Product>>> {
    override suspend fun emit(value: ValuePair<PremiumProduct, List<Product>>) {
        val premiumProduct = value.first
        val productList = value.second
        // The whole list is logged before it is reduced; an empty list forwards a null product,
        // not nothing.
        AppLogger.debug(msg = PremiumProductsLog(productList))
        // Only the first matching product is passed on, paired with its premium product
        downstream.emit(ValuePair(productList.firstOrNull(), premiumProduct))
    }
}
