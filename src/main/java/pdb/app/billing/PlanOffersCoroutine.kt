package pdb.app.billing

import com.android.billingclient.api.ProductDetailsResult
import kotlinx.coroutines.CoroutineScope
import unnamed.Product

/**
 * Turns a product-details answer into the plans product lists (null when the answer has no
 * details).
 */
class PlanOffersCoroutine(
    private val result: ProductDetailsResult,
    private val product: PremiumProduct,
    private val fallbackToBasePlan: Boolean
) : suspend (CoroutineScope) -> List<Product>? {
    override suspend fun invoke(scope: CoroutineScope): List<Product>? {
        return PurchaseManager.planOffers(result, product, fallbackToBasePlan)
    }
}
