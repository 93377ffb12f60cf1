/*
 * Drives a coin and premium purchase screen by keeping one CoinPurchaseInfo in a state flow, and
 * every change to it goes through updateState. observeState sets things up. It merges the balance,
 * config and user info into the state and starts loadProducts. On each distinct premium config it
 * also records the plan id and starts a premium product lookup. loadProducts connects to the
 * billing client with retries and joins the backend's coin product ids with Play product details.
 * purchaseProduct then launches the Play billing flow for one of those loaded items. Any failure
 * is reported, and every failure except cancellation sets the load state to ERROR.
 */
package pdb.app.fundation.coin

import android.content.Context
import androidx.collection.ArrayMap
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.launch
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.queryProductDetails
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.withContext
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showCommonError
import pdb.app.base.ui.BaseViewModel
import pdb.app.billing.BillingApi
import pdb.app.billing.PurchaseManager
import pdb.app.common.UserContext
import pdb.app.wording.R
import unnamed.ApiProvider
import unnamed.AppLogger
import unnamed.BillingException
import unnamed.CoinPurchaseInfo
import unnamed.CoinRepository
import unnamed.ContextHolder2
import unnamed.LoadState
import unnamed.Product
import unnamed.ProductItem
import unnamed.defaultPremiumItems
import unnamed.handleError
import unnamed.launchCoroutine
import unnamed.logErrors
import unnamed.report
import unnamed.toLoadState
import unnamed.toPremiumItem

class CoinPurchaseViewModel : BaseViewModel() {
    private val billingManager by lazy {
        ApiProvider.retrofit().create(CoinRepository::class.java)
    }
    /**
     * Created on first use and reused by queryCoinProducts for each coin product query.
     */
    private val billingApi: BillingApi by lazy {
        ApiProvider.retrofit().create(BillingApi::class.java)
    }

    /**
     * Set to the premium product chosen in startPurchase; selectedPlanId holds the product id
     * taken from the last premium config.
     */
    private var currentProduct: Product? = null
    private var selectedPlanId: String? = null
    /**
     * Starts non-null with a zero balance, no products and LOADING, so the screen shows loading
     * before any data arrives; updateState only works while the value is non-null.
     */
    private val uiState = MutableStateFlow<CoinPurchaseInfo?>(
        value = CoinPurchaseInfo(
            balance = 0,
            coinProducts = emptyList(),
            loadState = LoadState.LOADING,
        )
    )
    val purchaseInfo: StateFlow<CoinPurchaseInfo?> = uiState

    private val billingManager2 = PurchaseManager.getInstance()

    /**
     * Fetches subscription data from the backend on IO and passes it to purchaseFlow. It picks the
     * matching product and fills in the product and price text, but it never launches a billing
     * flow itself.
     */
    private fun startPurchase(planId: String?, context: Context) {
        launch {
            val product = withContext(Dispatchers.IO) {
                val result = ApiProvider.retrofit().create(BillingApi::class.java).subscriptions()
                result.error.handleError()
                result.data
            }
            billingManager2.purchaseFlow(product)
                .logErrors()
                .map { products ->
                    AppLogger.debug { "Premium: " + products.orEmpty().joinToString { it.productDetails.productId } }
                    // Falls back to the first product. For example, if planId is "x" and the ids
                    // are "a" and "b", then "a" is chosen; a null or empty list gives null.
                    products?.firstOrNull { it.productDetails.productId == planId } ?: products?.firstOrNull()
                }
                .onEach { selected ->
                    withContext(Dispatchers.Main) {
                        if (selected == null) {
                            AppLogger.error("Base", "No Billing products.")
                        } else {
                            currentProduct = selected
                            updateState {
                                copy(
                                    product = selected,
                                    priceText = context.getString(
                                        R.string.premium_unlock_price_pattern,
                                        buildString {
                                            append(selected.currencySymbol.orEmpty())
                                            append(selected.priceForMonths())
                                        },
                                    ),
                                )
                            }
                        }
                    }
                }
                .collect()
        }
    }

    fun observeState(context: Context, lifecycleOwner: LifecycleOwner) {
        // The outer coroutine is tied to the lifecycle owner, while the collection itself is
        // started through this view model's launch.
        lifecycleOwner.lifecycleScope.launchCoroutine {
            this@CoinPurchaseViewModel.launch {
                val userContext = UserContext.get()
                // combine emits only after all three sources have produced a value, so a null url
                // config or user info holds back every update, including the balance.
                combine(
                    userContext.userConfigState.map { it.urlConfig }.filterNotNull(),
                    userContext.coinBalanceState,
                    userContext.ensureUserInfo().filterNotNull(),
                ) { urlConfig, coin, userInfo -> Triple(urlConfig, coin, userInfo) }
                    .collectLatest { (urlConfig, coin, userInfo) ->
                        updateState {
                            copy(
                                balance = coin.amount,
                                coinImageModel = urlConfig.coinIconLink ?: "",
                                isPro = userInfo.isProUser(),
                                bgOfferUrl = urlConfig.premiumBannerBackgroundImageLink
                            )
                        }
                    }
            }
        }
        // Coin products start loading right away, separately from the premium config collection
        // below.
        loadProducts()

        launch {
            UserContext.get().userConfigState
                .map { configs ->
                    val premiumList = configs.premiumList
                    val current = premiumList?.current
                    // the current list wins; otherwise normal items plus IRL items when enabled
                    val items = if (current != null) {
                        // Example: if current is null, there are two normal items and one IRL
                        // item, and IRL is enabled, the list has three items. If the built list is
                        // empty, the default items are used.
                        current.map { it.toPremiumItem() }
                    } else {
                        buildList {
                            premiumList?.normal?.forEach { add(it.toPremiumItem()) }
                            if (configs.irlSettings?.enable == true) {
                                premiumList?.irl?.forEach { add(it.toPremiumItem()) }
                            }
                        }.takeIf { it.isNotEmpty() } ?: defaultPremiumItems()
                    }
                    Pair(items, premiumList?.productID)
                }
                .distinctUntilChanged()
                .collectLatest { (premiums, productID) ->
                    selectedPlanId = productID
                    updateState {
                        copy(premiumItems = premiums)
                    }
                    startPurchase(productID, context)
                }
        }
    }

    fun loadProducts(refresh: Boolean = false) {
        launch {
            updateState {
                copy(loadState = LoadState.LOADING)
            }
            UserContext.get().refreshUserData(true)
            // Connects with up to three retries. Each connected client triggers a query, and
            // first() keeps the first result list and cancels the rest.
            val list = async(Dispatchers.IO) {
                billingManager2.connectWithRetry(3)
                    .flatMapMerge { billingClient ->
                        flow {
                            emit(withContext(Dispatchers.IO) { queryCoinProducts(billingClient) })
                        }
                    }
                    .first()
            }.await()
            updateState {
                copy(
                    coinProducts = list,
                    loadState = list.toLoadState(),
                )
            }
        }.invokeOnCompletion {
            // Every failure is reported. Cancellation is not turned into ERROR, so leaving the
            // screen does not show an error.
            if (it != null) {
                it.report()
            }
            if (it != null && it !is CancellationException) {
                updateState {
                    copy(loadState = LoadState.ERROR)
                }
            }
        }
    }

    private suspend fun queryCoinProducts(billingClient: BillingClient): List<ProductItem> {
        val cursor = billingApi.getCoinProducts()
        cursor.error.handleError()
        // A null result from the backend is treated as no products.
        val products = cursor.data.result ?: emptyList()

        val builder = QueryProductDetailsParams.newBuilder()
        val productList = products.map {
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(it.id)
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
        }
        val params = builder.setProductList(productList).build()

        val detailsResult = withContext(Dispatchers.IO) {
            billingClient.queryProductDetails(params)
        }
        // Any non-OK response throws with the Play code and message, which ends loadProducts with
        // ERROR.
        if (detailsResult.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            throw BillingException(
                detailsResult.billingResult.responseCode,
                detailsResult.billingResult.debugMessage
            )
        }
        // Indexes the returned details by product id so each backend item can look up its own
        // details.
        val map = ArrayMap<String, ProductDetails>()
        detailsResult.productDetailsList?.forEach {
            map[it.productId] = it
        }
        // Keeps the backend order and drops ids that Play did not return. For example, if the
        // backend has a, b and c and Play returns a and c, the result is a then c.
        return products.mapNotNull {
            val details = map[it.id] ?: return@mapNotNull null
            ProductItem(
                it.id,
                it.coins,
                details.oneTimePurchaseOfferDetails?.priceCurrencyCode ?: "unknown",
                it.icon,
                details,
            )
        }
    }

    fun purchaseProduct(productId: String) {
        // Only products already loaded into the state can be bought; an unknown id returns without
        // doing anything.
        val product = uiState.value?.coinProducts?.find { it.id == productId } ?: return
        launch {
            billingManager2.observeSubscriptions()
                .map { billingClient ->
                    Pair(billingClient, product)
                }
                .catch {
                    // On any error a toast is shown, and the flow ends without launching billing.
                    AppToast.showCommonError()
                }
                .take(1)
                .onEach { (billingClient, item) ->
                    val pi = listOf(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(item.productDetails)
                            .build()
                    )
                    // Throws if there is no current activity, because the billing flow needs one
                    // to show its UI.
                    val act = requireNotNull(ContextHolder2.currentActivity())
                    val builder = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(pi)
                        .setObfuscatedAccountId(UserContext.currentUserId())
                        .setIsOfferPersonalized(true)
                    // The launch result is only logged; the outcome of the purchase is not handled
                    // here.
                    val result = billingClient.launchBillingFlow(act, builder.build())
                    AppLogger.i("Billing", "launchBillingFlow $productId ${result.responseCode}  ${result.debugMessage}")
                }
                .collect()
        }
    }

    fun selectProduct(product: ProductItem) {
        // Only the id is stored, and the product must come from the loaded list for the screen to
        // match it.
        updateState { copy(selectedProductId = product.id) }
    }

    fun markPremiumUnlocked() {
        launch {
            // Forces a user data refresh; the screen changes only through the user flows observed
            // in observeState.
            UserContext.get().refreshUserData(true)
        }
    }

    private fun updateState(block: CoinPurchaseInfo.() -> CoinPurchaseInfo) {
        // Applies the block to the current value and writes the result back; a null state stays
        // null and the block does not run.
        uiState.value = uiState.value?.block()
    }
}
