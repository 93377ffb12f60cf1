package pdb.app.billing

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import com.android.billingclient.api.BillingClient
import unnamed.Product

/**
 * Each connection emitted by the source runs one query for this product and product type.
 */
class BillingQueryFlow(
    private val source: Flow<BillingClient>,
    private val product: PremiumProduct,
    private val productType: String,
    private val fallbackToBasePlan: Boolean
) : Flow<List<Product>> {
    override suspend fun collect(collector: FlowCollector<List<Product>>) {
        source.collect(BillingQueryCollector(collector, product, productType, fallbackToBasePlan))
    }
}
