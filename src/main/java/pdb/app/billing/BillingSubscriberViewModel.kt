/*
 * Loads subscription product details and the subscriber's server data into two state flows for
 * observers. purchaseSubscription sets loading, fetches a product from BillingApi.subscriptions on
 * the background dispatcher, and collects the PurchaseManager's queryProductDetails flow for type
 * "subs". Each emission becomes an empty or data state, and a flow failure becomes an error state.
 * refreshSubscriber replaces the subscriber state only when the API returns data.
 */
package pdb.app.billing

import androidx.lifecycle.launch
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withContext
import pdb.app.common.UserViewModel
import unnamed.ApiProvider
import unnamed.AppLogger
import unnamed.Product
import unnamed.DispatcherProvider
import unnamed.ResultState
import unnamed.handleError
import unnamed.setData
import unnamed.setEmpty
import unnamed.setError
import unnamed.setLoading

class BillingSubscriberViewModel : UserViewModel() {
    private val mutableBillingState = MutableStateFlow(ResultState<List<Product>>())
    /**
     * Starts as -1 with an empty list and keeps that until a refresh returns data.
     */
    private val mutableSubscriberState = MutableStateFlow(PowerServerData(-1, emptyList()))
    val billingState: StateFlow<ResultState<List<Product>>> = mutableBillingState
    val subscriberState: StateFlow<PowerServerData> = mutableSubscriberState

    fun purchaseSubscription(billing: PurchaseManager) {

        launch {
            mutableBillingState.setLoading()
            val product = withContext(DispatcherProvider.background()) {
                val result = ApiProvider.retrofit.create(BillingApi::class.java)
                    .subscriptions()
                result.error.handleError()
                result.data
            }
            billing.queryProductDetails(product, "subs")
                .catch {
                    mutableBillingState.setError()
                }
                .onEach { list ->
                    if (list.isEmpty()) {
                        AppLogger.e(AppLogger.TAG, "No Billing products.")
                        mutableBillingState.setEmpty()
                    } else {
                        mutableBillingState.setData(list)
                    }
                }
                .collect()
        }.invokeOnCompletion { cause ->
            if (cause != null && cause !is CancellationException) {
                // Reached for failures the flow's catch does not see, such as an exception from
                // the API call; cancellation is left out so a cancelled job sets no error.
                mutableBillingState.setError()
                cause.printStackTrace()
            }
        }

        // Starts as its own launch right after the first one begins, so it does not wait for the
        // product query to finish.
        refreshSubscriber()
    }

    fun refreshSubscriber() {
        launch {
            withContext(DispatcherProvider.background()) {
                val subscriberState: MutableStateFlow<PowerServerData> = mutableSubscriberState
                val result = ApiProvider.retrofit.create(BillingApi::class.java)
                    .getPowerServerData()
                result.error.handleError(false)
                // Null data leaves the previous subscriber value in place.
                result.data?.let { subscriberState.value = it }
            }
        }
    }
}
