package pdb.app.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetailsResult
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.queryProductDetails
import kotlinx.coroutines.CoroutineScope

/**
 * Asks Google Play for the details of the products in params.
 */
class QueryProductDetailsCoroutine(
    private val client: BillingClient,
    private val params: QueryProductDetailsParams
) : suspend (CoroutineScope) -> ProductDetailsResult {
    override suspend fun invoke(scope: CoroutineScope): ProductDetailsResult {
        return client.queryProductDetails(params)
    }
}
