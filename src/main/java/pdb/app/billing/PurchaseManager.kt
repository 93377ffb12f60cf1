package pdb.app.billing

import android.os.Bundle
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.onEach
import okhttp3.Request
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showCommonError
import pdb.app.common.UserContext
import pdb.app.network.Result
import unnamed.ActivityTracker
import unnamed.ApiError
import unnamed.ApiProvider
import unnamed.AppContextProvider
import unnamed.AppLogger
import unnamed.AppPreferences
import unnamed.BillingClientWrapper
import unnamed.Product
import unnamed.RepositoryExecutor
import unnamed.logError
import unnamed.reportError
import unnamed.track
import unnamed.trackEvent

class PurchaseManager {

    class CreateManager : Function0<PurchaseManager> {
        override fun invoke(): PurchaseManager {
            val manager = PurchaseManager()
            // Billing is started as soon as the manager is created.
            manager.startBillingFor(AppContextProvider.getContext())
            return manager
        }

        companion object {
            val INSTANCE = CreateManager()
        }
    }

    class ClientErrorHandler : suspend (FlowCollector<*>, Throwable) -> Unit {
        override suspend fun invoke(collector: FlowCollector<*>, cause: Throwable) {
            cause.logError("Billing")
            // The cause is not rethrown, so it goes no further than this log and event.
            trackEvent("billingClientError")
        }
    }

    class NotificationRequestFactory : Function1<Request.Builder, Request> {
        override fun invoke(start: Request.Builder): Request {
            val url = if (AppPreferences.isApiStaging()) {
                "wss://pay.secondary.example/api/v1/apps/pdb/notification/ws"
            } else {
                "wss://pay.primary.example/api/v1/apps/pdb/notification/ws"
            }
            // The URL and token are read each time a request is built, so a staging switch or new
            // token applies to the next connection.
            start
                .url(url)
                .addHeader("X-Device", ApiProvider.deviceInfoMap)
                .addHeader("Authorization", "Bearer " + ApiProvider.accessToken)
            return start.build()
        }

        companion object {
            val INSTANCE = NotificationRequestFactory()
        }
    }

    class NotificationTextConsumer : Function1<String, Unit> {
        override fun invoke(text: String) {
            // Each message overwrites the previous value; NotificationWatcher reacts to this
            // value.
            clientState.value = text
        }

        companion object {
            val INSTANCE = NotificationTextConsumer()
        }
    }

    // Refreshes the user once notifications have been quiet for a second.
    class NotificationWatcher : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            // Null values never trigger a refresh.
            clientState.filterNotNull().debounce(1000L).onEach(UserRefreshAction()).collect()
        }
    }

    class UserRefreshAction : suspend (String) -> Unit {
        override suspend fun invoke(text: String) {
            UserContext.requestRefresh()
        }
    }

    class DetailsComparator : Comparator<Any> {
        override fun compare(first: Any?, second: Any?): Int {
            // Both arguments must be of this type. Anything else, including null, throws instead
            // of comparing. Order is ascending by c().
            return compareValues(
                (first as com.android.billingclient.api.d.c).c(),
                (second as com.android.billingclient.api.d.c).c()
            )
        }
    }

    class PurchaseTrackBundler(
        val billingResult: BillingResult,
        val purchase: Purchase,
    ) : Function1<Bundle, Unit> {
        override fun invoke(track: Bundle) {
            track.putInt("code", billingResult.responseCode)
            track.putInt("state", purchase.purchaseState)
        }
    }

    class AcknowledgeLogMessage(val purchase: Purchase) : Function0<String> {
        override fun invoke(): String {
            return "acknowledgePurchases OK " + purchase
        }
    }

    class ProductEmitter(
        val collector: FlowCollector<Pair<BillingClientWrapper, Product>>,
        val userId: String?,
        val product: Product,
    ) : FlowCollector<BillingClientWrapper> {
        override suspend fun emit(value: BillingClientWrapper) {
            // A null or empty userId fails on the first upstream value, so no product ever reaches
            // the collector.
            if (userId.isNullOrEmpty()) {
                throw RuntimeException("Invalid userId for billing")
            }
            collector.emit(Pair(value, product))
        }
    }

    class ProductFlow(
        val upstream: Flow<BillingClientWrapper>,
        val userId: String?,
        val product: Product,
    ) : Flow<Pair<BillingClientWrapper, Product>> {
        override suspend fun collect(collector: FlowCollector<Pair<BillingClientWrapper, Product>>) {
            upstream.collect(ProductEmitter(collector, userId, product))
        }
    }

    class LaunchErrorHandler : suspend (FlowCollector<*>, Throwable) -> Unit {
        override suspend fun invoke(collector: FlowCollector<*>, cause: Throwable) {
            // The user sees only a generic error, whatever the cause.
            AppToast.showCommonError()
        }
    }

    inner class BillingFlowLauncher(
        val trackParams: List<Pair<String, Any>>,
        val userId: String?,
    ) : suspend (Pair<BillingClientWrapper, Product>) -> Unit {
        override suspend fun invoke(pair: Pair<BillingClientWrapper, Product>) {
            val (client, product) = pair
            // Stored before the userId check, so the track params stay set even when the launch is
            // aborted below.
            pendingPurchases = trackParams
            val productParams = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(product.productDetails)
                    .setOfferToken(product.offerToken)
                    .build()
            )
            // The signed-in user must not change between requesting and launching the purchase.
            if (userId != UserContext.userId) {
                throw RuntimeException("Difference userId for billing " + userId + " -> " + UserContext.userId)
            }
            // Throws IllegalArgumentException when no activity is current, so the billing flow is
            // not launched.
            val activity = requireNotNull(ActivityTracker.current())
            val result = client.launchBillingFlow(
                activity,
                BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productParams)
                    .setObfuscatedAccountId(userId)
                    .setIsOfferPersonalized(true)
                    .build()
            )
            // Recorded for every launch result, including failed response codes.
            track("startProductBillingFlow", LaunchTrackBundler(product, result))
            AppLogger.i("Billing", "launchBillingFlow " + result.responseCode + "  " + result.debugMessage)
        }
    }

    class LaunchTrackBundler(
        val product: Product,
        val result: BillingResult,
    ) : Function1<Bundle, Unit> {
        override fun invoke(track: Bundle) {
            track.putString("product_id", product.productDetails.productId)
            track.putInt("code", result.responseCode)
        }
    }

    inner class PurchaseChecker : suspend (BillingClientWrapper) -> Unit {
        override suspend fun invoke(client: BillingClientWrapper) {
            // Runs in sequence; if the subscription check throws, the in-app query is skipped.
            checkSubPurchaseFor(client)
            queryInAppPurchasesFor(client)
        }
    }

    class PremiumProductLoader : suspend (FlowCollector<PremiumProduct?>) -> Unit {
        override suspend fun invoke(collector: FlowCollector<PremiumProduct?>) {
            val result = RepositoryExecutor.execute(PremiumApi::class.java, PremiumProductFetch())
            // The error is only reported. On failure the collector still receives the data, which
            // may be null.
            result.error.reportError()
            collector.emit(result.data)
        }
    }

    class PremiumProductFetch : suspend (PremiumApi) -> Result<PremiumProduct> {
        override suspend fun invoke(api: PremiumApi): Result<PremiumProduct> {
            return api.getPremiumProduct()
        }
    }

    // Backs off up to five seconds and retries at most ten times, never for "E4" error codes.
    class PremiumRetryPolicy : suspend (FlowCollector<*>, Throwable, Long) -> Boolean {
        override suspend fun invoke(collector: FlowCollector<*>, cause: Throwable, attempt: Long): Boolean {
            // The delay runs before the decision, even when no retry follows: attempt 0 waits 0
            // ms, attempt 3 waits 3000 ms, and attempt 7 is capped at 5000 ms. Only an ApiError is
            // retried; any other throwable fails straight away.
            delay((1000 * attempt).coerceAtMost(5000L))
            return attempt < 10L && cause is ApiError && !cause.error.code.startsWith("E4")
        }
    }

    class PremiumProductsLog(val products: List<Product>) : Function0<String> {
        override fun invoke(): String {
            return "Premium: " + products.joinToString(transform = ProductCodeMapper.INSTANCE)
        }

        class ProductCodeMapper : Function1<Product, CharSequence> {
            override fun invoke(product: Product): CharSequence {
                // A null code becomes an empty entry, so products a, null, b log as "Premium: a, ,
                // b".
                return product.code ?: ""
            }

            companion object {
                val INSTANCE = ProductCodeMapper()
            }
        }
    }

    inner class TrackParamsBundler : Function1<Bundle, Unit> {
        override fun invoke(track: Bundle) {
            // Read at call time, so the params from the latest launch are used. When nothing has
            // been launched, the bundle stays empty.
            val params = pendingPurchases
            if (params != null) {
                // Values of any other type, such as Double, are left out of the bundle.
                for ((key, value) in params) {
                    when (value) {
                        is String -> track.putString(key, value)
                        is Int -> track.putInt(key, value)
                        is Long -> track.putLong(key, value)
                        is Float -> track.putFloat(key, value)
                        is Boolean -> track.putBoolean(key, value)
                    }
                }
            }
        }
    }
}
