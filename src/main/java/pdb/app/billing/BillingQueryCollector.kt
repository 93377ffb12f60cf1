package pdb.app.billing

import com.android.billingclient.api.e
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showErrorResource
import pdb.app.wording.R
import unnamed.BillingConnection
import unnamed.BillingException
import unnamed.Product
import unnamed.bl4
import kotlinx.coroutines.Dispatchers

class BillingQueryCollector(
    private val downstream: FlowCollector<List<Product>>,
    private val product: PremiumProduct,
    private val offerToken: String,
    private val isSubscription: Boolean
) : FlowCollector<BillingConnection> {
    override suspend fun emit(value: BillingConnection) {
        val client = value
        val builder = e.a()
        val productKeyList = listOf(product.productID)
        // The list holds only this product's ID, so one query entry is built.
        val map = productKeyList.map { key -> e.b.a().b(key).c(offerToken).a() }
        val build = builder.b(map).a()
        val deferred = withContext(Dispatchers.IO, QueryProductDetailsCoroutine(client, build)) as bl4
        // Any non-zero response code aborts with a BillingException carrying that code and
        // message.
        if (deferred.a().b() != 0) {
            // -2: billing feature not supported on this device
            if (deferred.a().b() == -2) {
                // The toast does not stop the failure; the exception below is still thrown.
                showErrorResource(AppToast, R.string.billing_not_support_need_upgrade)
            }
            throw BillingException(deferred.a().b(), deferred.a().a())
        }
        // A null result becomes a BillingException with Int.MIN_VALUE, so downstream never
        // receives null.
        val deferred2 = withContext(Dispatchers.Default, PlanOffersCoroutine(deferred, product, isSubscription)) as List<Product>?
            ?: throw BillingException(Int.MIN_VALUE, "No products!")
        downstream.emit(deferred2)
    }
}
