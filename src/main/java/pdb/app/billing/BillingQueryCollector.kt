/*
 * For each connected BillingClient it receives, this queries Play Billing product details for the
 * one configured product ID and product type on the IO dispatcher. It then maps the result to
 * Products on the Default dispatcher and emits them downstream. Any non-OK response code, or a
 * null mapping result, ends collection with a BillingException instead of emitting.
 */
package pdb.app.billing

import com.android.billingclient.api.QueryProductDetailsParams
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showErrorResource
import pdb.app.wording.R
import com.android.billingclient.api.BillingClient
import unnamed.BillingException
import unnamed.Product
import kotlinx.coroutines.Dispatchers

class BillingQueryCollector(
    private val downstream: FlowCollector<List<Product>>,
    private val product: PremiumProduct,
    private val productType: String,
    private val fallbackToBasePlan: Boolean
) : FlowCollector<BillingClient> {
    override suspend fun emit(value: BillingClient) {
        val client = value
        val builder = QueryProductDetailsParams.newBuilder()
        val productKeyList = listOf(product.productID)
        // Exactly one product entry is built, because the list holds only the configured product
        // ID.
        val map = productKeyList.map { key -> QueryProductDetailsParams.Product.newBuilder().setProductId(key).setProductType(productType).build() }
        val build = builder.setProductList(map).build()
        val detailsResult = withContext(Dispatchers.IO, QueryProductDetailsCoroutine(client, build))
        // Feature-not-supported shows a toast first, but the same exception is still thrown, so
        // callers see the failure either way.
        if (detailsResult.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            // -2: billing feature not supported on this device
            if (detailsResult.billingResult.responseCode == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                AppToast.showErrorResource(R.string.billing_not_support_need_upgrade)
            }
            throw BillingException(detailsResult.billingResult.responseCode, detailsResult.billingResult.debugMessage)
        }
        val products = withContext(Dispatchers.Default, PlanOffersCoroutine(detailsResult, product, fallbackToBasePlan))
            ?: throw BillingException(Int.MIN_VALUE, "No products!")
        downstream.emit(products)
    }
}
