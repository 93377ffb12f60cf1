/*
 * Runs Google Play Billing for the app through one lazily created manager that owns a single
 * BillingClient. connectWithRetry connects that client on demand, and the other methods build on
 * it: they query subscription offers and turn them into Product plans with per-month prices and
 * discounts, launch purchase sheets and check existing purchases. Connection state goes from
 * billingListener into the connectionStatus state flow, which connectWithRetry watches. Purchase
 * results arrive through the listener set in startBilling and are routed by product id prefix to
 * acknowledgement or redemption, and the newest purchase token is reported over a shared
 * notification WebSocket whose debounced messages trigger a user refresh. pendingPurchases carries
 * tracking parameters from the launch of a purchase to the acknowledgement event that reports
 * them.
 */
package pdb.app.billing

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.InAppMessageParams
import com.android.billingclient.api.InAppMessageResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchaseHistory
import com.android.billingclient.api.queryPurchasesAsync
import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics
import com.google.firebase.remoteconfig.remoteConfig
import java.util.Currency
import kotlin.coroutines.CoroutineContext
import kotlin.math.floor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onEmpty
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import okhttp3.Request
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showCommonError
import pdb.app.billing.socket.StartSubMessage
import pdb.app.common.UserContext
import pdb.app.network.Result
import pdb.app.network.WebSocketClient
import unnamed.ActivityTracker
import unnamed.ApiError
import unnamed.ApiProvider
import unnamed.AppContextProvider
import unnamed.AppPreferences
import unnamed.BillingNotConnectedException
import unnamed.BillingRetryableException
import unnamed.Logger
import unnamed.Product
import unnamed.RepositoryExecutor
import unnamed.appContext
import unnamed.currentActivity
import unnamed.logError
import unnamed.handleError
import unnamed.track
import unnamed.trackEvent
import unnamed.trackEventWith
import com.android.billingclient.api.BillingClient as BillingClientWrapper
import unnamed.AppLogger

/**
 * Normally reached through the companion's lazy singleton. wingsEnabled decides whether
 * onPurchasesUpdated routes purchases and reports them over the socket.
 */
class PurchaseManager(private val wingsEnabled: Boolean = true) {
    /**
     * Null until startBilling runs, and each startBilling call replaces it with a new client.
     * While it is null, connectWithRetry fails its requireNotNull and the queries built on it emit
     * nothing.
     */
    private var billingClient: BillingClient? = null
    /**
     * Grows by one for each scheduled reconnect and goes back to 0 when setup finishes.
     */
    private var retryCount = 0
    /**
     * At most one delayed reconnect waits at a time. onBillingSetupFinished cancels it.
     */
    private var reconnectJob: Job? = null
    private var subscriptionJob: Job? = null
    /**
     * -1 means not connected, both at start and after a disconnect. Otherwise it holds the last
     * setup response code, with 0 for success. connectWithRetry turns -1 and other non-zero codes
     * into different exceptions.
     */
    private val connectionStatus = MutableStateFlow(-1)
    private val productLiveData = MutableLiveData<Product?>(null)
    private val readyState = MutableLiveData(true)
    /**
     * Tracking parameters kept from the launch of a purchase flow until acknowledgeResult. There
     * TrackParamsBundler copies them into the purchase event, and they are then cleared.
     */
    private var pendingPurchases: List<Pair<String, Any>>? = null
    /**
     * Held weakly so a stored activity is not kept alive by the manager. When it is gone,
     * BillingFlowLauncher falls back to ActivityTracker.current().
     */
    private var hostActivity: java.lang.ref.WeakReference<Activity>? = null
    val products: LiveData<Product?> = productLiveData
    /**
     * Set to true and straight back to false on each successful acknowledgement, so only observers
     * active at that moment see true.
     */
    val subscribedEvent = MutableLiveData(false)
    /**
     * Lets fetchPurchases return early while a previous query is still running.
     */
    private var historyJob: Job? = null
    /**
     * A main-thread scope whose SupervisorJob keeps one failing child from cancelling the others.
     * fetchPurchases, queryPurchases and the acknowledgement callback run here.
     */
    private val scope: CoroutineScope = object : CoroutineScope {
        override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main
    }

    /**
     * Uses the callback form of queryPurchasesAsync, so the result is not awaited.
     * checkInAppPurchase later hands each returned in-app purchase to redeemPurchase.
     */
    private suspend fun queryInAppPurchases(billingClient: BillingClient) {
        val params = QueryPurchasesParams.newBuilder()
            .setProductType("inapp")
            .build()
        billingClient.queryPurchasesAsync(params) { result, purchases ->
            checkInAppPurchase(result, purchases, this)
        }
    }

    /**
     * Reports this app's newest subscription purchase to the billing socket, starting
     * acknowledgement first if Play lists it as unacknowledged. Purchases whose package name
     * differs are ignored. maxByOrNull on purchaseTime means a single token is sent even when
     * several subscriptions come back.
     */
    private suspend fun checkSubPurchaseFor(billingClient: BillingClient) {
        val subResult = billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType("subs").build()
        )
        val localSub = subResult.purchasesList.filter {
            it.packageName == appContext().packageName
        }.maxByOrNull { it.purchaseTime }

        if (localSub != null) {
            if (!localSub.isAcknowledged) {
                val ex = RuntimeException("checkSubPurchase not ack:${localSub}")
                Logger.error("Billing", ex)
                // Only the purchased state is acknowledged. A pending purchase is logged and left
                // for a later check.
                if (localSub.purchaseState == 1) {
                    acknowledgePurchase(localSub)
                }
            }

            // The token is sent right after acknowledgement is started, without waiting for it to
            // finish. When the purchase lists no products, the premium item id stands in as the
            // product.
            getOrCreateSocketClient().sendOrEnqueue(
                StartSubMessage(
                    UserContext.getCurrentUserId(),
                    localSub.purchaseToken,
                    localSub.products.firstOrNull() ?: "wings_pdb"
                )
            )
        } else if (Firebase.remoteConfig.getBoolean("enableHistoryBillingSocket")) {
            val oldSubResult = billingClient.queryPurchaseHistory(
                QueryPurchaseHistoryParams.newBuilder().setProductType("subs").build()
            )
            // A null or empty history list sends nothing.
            oldSubResult.purchaseHistoryRecordList?.maxByOrNull { it.purchaseTime }?.let {
                getOrCreateSocketClient().sendOrEnqueue(
                    StartSubMessage(
                        UserContext.getCurrentUserId(),
                        it.purchaseToken,
                        it.products.firstOrNull() ?: "wings_pdb"
                    )
                )
            }
        }
    }

    /**
     * Queries the one product id of planType once a client connects and flattens each
     * ProductDetails into one Product per subscription offer via mapProducts. With preview set,
     * the first plan, or null when none came back, is posted to products. The flow emits nothing
     * if connectWithRetry gives up.
     */
    suspend fun queryProductOffer(
        product: PremiumProduct,
        planType: String = BillingClient.ProductType.SUBS,
        preview: Boolean = true
    ): Flow<List<Product>> {
        return connectWithRetry().map { client ->
            val params = QueryProductDetailsParams.newBuilder()
                .setProductList(
                    listOf(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(product.productID)
                            .setProductType(planType)
                            .build()
                    )
                )
                .build()
            val plans = client.queryProductDetails(params).productDetailsList.orEmpty().flatMap {
                mapProducts(it)
            }
            if (preview) {
                // postValue can be called from any thread, and the value reaches observers later
                // on the main thread.
                productLiveData.postValue(plans.firstOrNull())
            }
            plans
        }
    }

    /**
     * Builds the client with a purchase listener that feeds onPurchasesUpdated, but does not
     * connect it. connectWithRetry starts the connection on first use.
     */
    private fun startBilling(context: Context) {
        val builder = BillingClient
            .newBuilder(appContext())
            .enablePendingPurchases()
            .setListener { billingResult, purchases ->
                onPurchasesUpdated(this, billingResult, purchases)
            }
            .build()
        billingClient = builder

        // A non-Activity context still gets a client; it only skips the in-app message request.
        val activity = context as? Activity ?: return

        // 2 = transactional in-app messages
        val iamP = InAppMessageParams.newBuilder()
            .addInAppMessageCategoryToShow(2)
            .build()
        builder.showInAppMessages(activity, iamP) {
            onInAppMessageResult(it)
        }
    }

    fun observeReady(lifecycleOwner: LifecycleOwner) {
        // An observer of its own for each owner: two plans sheets may be open at once, and LiveData refuses one
        // observer (a function reference's wrapper equals every other) under a second lifecycle.
        readyState.observe(lifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(value: Boolean) = onReadyChanged(value)
        })
        connectionStatus.value
    }

    /**
     * Cancels any grace-period run still in flight and starts a new one. GracePeriodDoneLog logs
     * whether the job ended without an exception. The second handler logs any cause as an error,
     * including the CancellationException a replaced job ends with.
     */
    fun launchSubscription() {
        subscriptionJob?.cancel()
        val job = GlobalScope.launch {
            retryUserContextRefresh()
        }
        job.invokeOnCompletion(GracePeriodDoneLog)
        job.invokeOnCompletion { cause ->
            if (cause != null) {
                Logger.error("Billing", cause)
            }
        }
        subscriptionJob = job
    }

    /**
     * Schedules one delayed startConnection on the current client. It returns when there is no
     * client or a reconnect is already waiting. maxOf takes the larger of count × 2000 ms and
     * 300000 ms. For example, count 2 gives max(4000, 300000) = 300000 ms.
     */
    private fun reconnect() {
        val billingClient = this.billingClient ?: return
        if (reconnectJob?.isActive == true) {
            return
        }
        reconnectJob?.cancel()
        reconnectJob = GlobalScope.launch {
            val count = retryCount
            retryCount = count + 1
            delay(maxOf(count * 2000L, 300000L))
            billingClient.startConnection(billingListener)
        }
    }

    private fun redeemPurchase(purchase: Purchase) {
        if (purchase.purchaseState != 1) {
            Logger.info("Billing", "redeemPurchase but not Purchased:${purchase}")
            return
        }
        if (purchase.accountIdentifiers?.obfuscatedAccountId != UserContext.getCurrentUserId()) {
            val ex = RuntimeException("redeemPurchase with different uid:${UserContext.getCurrentUserId()} -> $purchase")
            Logger.error("Billing", ex)
        }
        val context = currentActivity()
        // An AppCompatActivity's lifecycleScope cancels the work if that activity is destroyed
        // first. The process scope used otherwise has no such end.
        val coroutineScope = (context as? AppCompatActivity)?.lifecycleScope
            ?: ProcessLifecycleOwner.get().lifecycleScope
        coroutineScope.launch {
            Logger.debug("Billing") { "redeemPurchase $purchase" }
            redeemPurchaseAction(purchase)
        }
    }

    /**
     * Emits the connected client once and completes. If the client never connects, catch logs the
     * error and the flow completes without emitting. Nothing runs until collection, and every
     * retry restarts the upstream from the isReady check.
     */
    suspend fun connectWithRetry(maxAttempt: Int = 10): Flow<BillingClient> {
        val connected = flow {
            // startBilling must have run. The IllegalArgumentException thrown here is not one of
            // the retried exceptions, so it goes straight to catch.
            val client = requireNotNull(billingClient)
            // A client that is already connected skips the state flow: flowOf(0) maps directly to
            // success.
            if (client.isReady) {
                emit(true)
                return@flow
            }
            Logger.verbose("Billing") { "billing client not ready: ${client.connectionState}" }
            // 1 = connecting
            if (1 != client.connectionState) {
                client.startConnection(billingListener)
            }
            // false switches to connectionStatus, which delivers its current value at once. Before
            // the first setup finishes that value is -1, so the pass fails and waits in retryWhen
            // while billingListener updates the state.
            emit(false)
        }.flatMapLatest { ready ->
            if (ready) flowOf(0) else connectionStatus
        }
        // 0 means connected. -1 and any other setup code raise exceptions that retryWhen tells
        // apart.
        return connected
            .map { status ->
                when (status) {
                    0 -> true
                    -1 -> throw BillingNotConnectedException()
                    else -> throw BillingRetryableException()
                }
            }
            .retryWhen { cause, attempt ->
                delay(1000L * attempt)
                // attempt counts from 0, and each retry first waits 1000 × attempt ms. With the
                // default maxAttempt of 10, attempts 0 to 9 retry and attempt 10 gives up, after 0
                // + 1 + … + 10 = 55 s of waiting. From attempt 6 on, a not-connected failure also
                // schedules reconnect().
                if (attempt >= 6L && cause is BillingNotConnectedException) {
                    reconnect()
                }
                (cause is BillingRetryableException || cause is BillingNotConnectedException) && attempt < maxAttempt
            }
            .catch { Logger.error("Billing", it) }
            .map { requireNotNull(billingClient) }
            .take(1)
    }

    /**
     * Launches Play's purchase sheet for product as the current user. The fetchPurchases list is
     * kept in pendingPurchases only when the launch result code is 0, so acknowledgeResult can
     * track it later. Any failure, including a missing current activity, is only logged.
     */
    suspend fun observeProductState(
        product: Product,
        fetchPurchases: List<Pair<String, Any>>? = null
    ) {
        val uid = UserContext.getCurrentUserId()
        connectWithRetry()
            .map { client ->
                val params = BillingFlowParams.newBuilder()
                    .setObfuscatedAccountId(uid)
                    .setProductDetailsParamsList(
                        listOf(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(product.productDetails)
                                .setOfferToken(product.offerToken)
                                .build()
                        )
                    )
                    .build()
                client.launchBillingFlow(requireNotNull(currentActivity()), params)
            }
            .catch { Logger.error("Billing", it) }
            .take(1)
            .onEach { result ->
                Logger.info("Billing", "launchBillingFlow $uid -> ${result.responseCode}")
                if (result.responseCode == 0) {
                    pendingPurchases = fetchPurchases
                }
            }
            .collect()
    }

    /**
     * Creates the client. Then, on lifecycleOwner's scope, it waits for one connection and checks
     * existing purchases: in-app items are redeemed and the newest subscription is reported. The
     * collection is cancelled with that lifecycle.
     */
    fun startBillingFor(context: Context, lifecycleOwner: LifecycleOwner, userId: String) {
        startBilling(context)
        lifecycleOwner.lifecycleScope.launch {
            connectWithRetry()
                .take(1)
                .onEach { client ->
                    queryInAppPurchases(client)
                    // queryInAppPurchases does not wait for its callback, so the subscription
                    // check starts while in-app results may still be pending.
                    checkSubPurchaseFor(client)
                }
                .collect()
        }
    }

    /**
     * Fills activePurchase of the current product with the newest subscription purchase. It
     * returns at once while an earlier query runs or when activePurchase is already set.
     */
    fun fetchPurchases() {
        if (historyJob?.isActive == true) {
            return
        }
        if (productLiveData.value?.activePurchase != null) {
            return
        }
        historyJob = scope.launch {
            // A query with no purchases sets activePurchase to null. When no product has been
            // posted yet, the ?.copy yields null and products stays null.
            flow { emit(connectWithRetry()) }
                .retryWhen { cause, _ -> cause is BillingRetryableException }
                .flatMapLatest { it }
                .map { client ->
                    client.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder().setProductType("subs").build()
                    ).purchasesList
                }
                .map { purchases -> purchases.maxByOrNull { it.purchaseTime } }
                .collectLatest { purchase ->
                    productLiveData.value = productLiveData.value?.copy(activePurchase = purchase)
                }
        }
    }

    /**
     * Acknowledges a subscription purchase and starts the grace-period refresh. It returns without
     * a client, and also, after logging, when the purchase is not in the purchased state. An
     * already acknowledged purchase still triggers launchSubscription, but not acknowledgeResult
     * or its events.
     */
    private fun acknowledgePurchase(purchase: Purchase) {
        val localBillClient = billingClient ?: return
        if (purchase.purchaseState != 1) {
            val ex = RuntimeException("acknowledgePurchases not accept: $purchase")
            Logger.error("Billing", ex)
            return
        }
        // Runs before acknowledgement, and acknowledgeResult calls it again on success. Each call
        // cancels the previous run.
        launchSubscription()
        if (purchase.accountIdentifiers?.obfuscatedAccountId != UserContext.getCurrentUserId()) {
            val ex = RuntimeException("acknowledgePurchases with different uid:${UserContext.getCurrentUserId()} -> $purchase")
            Logger.error("Billing", ex)
        }
        if (!purchase.isAcknowledged) {
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            // Play answers on its own thread; the result is handled on the main thread, where
            // subscribedEvent can be set.
            localBillClient.acknowledgePurchase(acknowledgePurchaseParams) {
                scope.launch {
                    acknowledgeResult(
                        purchase,
                        it
                    )
                }
            }
        }
    }

    /**
     * On result code 0 for a purchased item, it tracks success with the pending parameters,
     * restarts the grace-period refresh and pulses subscribedEvent. Otherwise it tracks and logs
     * the failure code. In both cases pendingPurchases is cleared, so the next purchase starts
     * without old parameters.
     */
    private fun acknowledgeResult(
        purchase: Purchase,
        result: BillingResult
    ) {
        if (result.responseCode == 0 && purchase.purchaseState == 1) {
            Logger.debug("Billing") { "acknowledgePurchase OK $purchase" }
            trackEvent("billingSubOK")
            // TrackParamsBundler reads pendingPurchases, which still holds the launch parameters
            // here because it is cleared only at the end of this method.
            track("subscriptionPurchased", TrackParamsBundler())
            launchSubscription()
            // LiveData's setValue delivers to active observers synchronously, so each sees true
            // and then false. The stored value ends at false, so a later observer does not replay
            // the success.
            subscribedEvent.value = true
            subscribedEvent.value = false
            // Records a non-fatal exception so each successful acknowledgement, with its order id
            // and token, appears in Crashlytics.
            Firebase.crashlytics.recordException(
                RuntimeException("AckWings OK.order(${purchase.orderId}),token(${purchase.purchaseToken})")
            )
        } else {
            trackEventWith("wingsAckPurchase") {
                result
            }
            Logger.error("Billing", RuntimeException("acknowledgePurchases code=${result.responseCode} $purchase"))
        }
        pendingPurchases = null
    }

    /**
     * Feeds the client's connection callbacks into connectionStatus, which connectWithRetry
     * watches.
     */
    private val billingListener = object : BillingClientStateListener {
        override fun onBillingSetupFinished(p0: BillingResult) {
            // Any setup result, success or failure, ends a waiting reconnect and resets the
            // back-off counter.
            val job = reconnectJob
            if (job != null) {
                job.cancel()
            }
            retryCount = 0
            connectionStatus.value = if (p0.responseCode == 0) {
                0
            } else {
                p0.responseCode
            }
        }

        // -1 makes a waiting connectWithRetry fail and retry, and reconnect schedules a delayed
        // new connection.
        override fun onBillingServiceDisconnected() {
            connectionStatus.value = -1
            reconnect()
        }
    }

    companion object {
        /**
         * One socket shared by every manager in the process, created on first use by
         * getOrCreateSocketClient.
         */
        private var socketClient: WebSocketClient? = null

        /**
         * CreateManager builds the manager once, including its billing client. Kotlin's default
         * lazy mode synchronizes that first creation. getInstance, instance, instance() and get()
         * all return the same object.
         */
        private val holder: Lazy<PurchaseManager> = lazy(CreateManager.INSTANCE)

        /**
         * Holds the latest socket text for NotificationWatcher. As a StateFlow it does not re-emit
         * a text equal to the previous one.
         */
        private val clientState: MutableStateFlow<String?> = MutableStateFlow(null)

        fun getInstance(): PurchaseManager {
            return holder.value
        }

        @get:JvmName("instanceValue")
        val instance: PurchaseManager
            get() = holder.value

        fun instance(): PurchaseManager = holder.value

        fun get(): PurchaseManager = holder.value

        /** The store id of the premium subscription, as the billing socket reports it by default. */
        const val premiumItemId = "wings_pdb"

        /**
         * Exposes the writable live data behind products.
         */
        fun getProductLiveData(manager: PurchaseManager): MutableLiveData<Product?> = manager.productLiveData

        /**
         * Each connected client runs one product query for product; the offers come back as
         * plans, in the order the server lists them.
         */
        fun queryPremiumOffers(
            manager: PurchaseManager,
            product: PremiumProduct,
            planType: String = BillingClient.ProductType.SUBS,
            fallbackToBasePlan: Boolean = true
        ): Flow<List<Product>> {
            return BillingQueryFlow(manager.clients(), product, planType, fallbackToBasePlan)
        }

        /**
         * Builds the plan list for product from a details result, returning null when the result
         * has no list. Each online offer of product.productID gets an off percentage. Plans are
         * then picked in product.plans order using the offer ids each plan names, and all results
         * get one shared period.
         */
        fun planOffers(
            productDetailsResult: ProductDetailsResult,
            product: PremiumProduct,
            fallbackToBasePlan: Boolean
        ): List<Product>? {
            val productDetailsList = productDetailsResult.productDetailsList ?: return null

            Logger.debug("Billing", PremiumProductLogLambda(product))

            Logger.debug("Billing", ProductOfferLogLambda(productDetailsList))

            val validPlans = product.plans.map {
                it.id
            }.toSet()

            val onlineProducts = productDetailsList.asSequence().filter {
                it.productId == product.productID
            }.flatMap { prod ->
                val yks = mapProducts(prod)
                // Discounts are relative to the most expensive referenced offer, or to the most expensive offer overall
                yks.filter {
                    // An offer counts as referenced when its planId is the referencing plan's, and
                    // also its offerId when the reference names a non-empty one.
                    it.planId == product.referencingPlan?.planID
                            && (product.referencingPlan?.offerId?.isNotEmpty() != true
                            || product.referencingPlan?.offerId == it.offer?.offerId)
                }.takeIf { it.isNotEmpty() }?.maxBy { it.pricePerMonth }?.let { best ->
                    val bestPrice = best.pricePerMonth
                    // For example, if the referenced offer costs 10.0 a month and another costs
                    // 7.5, the other gets (100 × (1 − 7.5 / 10.0)).toInt() = 25 and the referenced
                    // one 0. A non-positive best price sets every off to 0 instead of dividing.
                    // This off replaces the value buildProduct read from an "off-" tag.
                    yks.map { yk ->
                        yk.copy(
                            off = if (bestPrice <= 0) {
                                0
                            } else {
                                (100f * (1 - yk.pricePerMonth / bestPrice)).toInt()
                            },
                            beenProUser = product.beenProUser
                        )
                    }
                } ?: let {
                    // Reached when no offer matches the reference, including when product has no
                    // referencing plan.
                    val maxPrice = yks.maxBy { it.pricePerMonth }
                    val maxPrice2 = maxPrice.pricePerMonth
                    yks.map { yk ->
                        yk.copy(
                            off = if (maxPrice2 <= 0) {
                                0
                            } else {
                                (100f * (1 - yk.pricePerMonth / maxPrice2)).toInt()
                            },
                            beenProUser = product.beenProUser
                        )
                    }
                }
            }

            // Keyed by base plan id so each configured plan can look up its own offers.
            val onlinePlans = onlineProducts.groupBy { it.planId }

            // For each configured plan, the first id in plan.offers that exists online wins, in
            // the order plan.offers lists them. Plans with nothing chosen drop out.
            val onlinePlansPlan = product.plans.mapNotNull { plan ->
                val productOffers = onlinePlans[plan.id]
                val productOffer = if (productOffers != null) {
                    plan.offers.firstNotNullOfOrNull { offer ->
                        productOffers.firstOrNull { it.offer?.offerId == offer }
                    }
                } else null

                // With fallbackToBasePlan, a plan whose named offers are all missing uses its
                // first online entry. Every entry in onlinePlans[plan.id] already has that planId,
                // so the condition always holds.
                val offer = productOffer
                        ?: if (fallbackToBasePlan) onlinePlans[plan.id]?.firstOrNull { it.planId == plan.id || it.offer?.offerId.isNullOrEmpty() } else null

                // basePlanPrice becomes the first pricing phase of the plan's first online entry
                // that has an offer id, or null when there is none.
                offer?.copy(
                    basePlanPrice = onlinePlans[plan.id]?.firstOrNull {
                        it.offer?.offerId != null
                    }?.offer?.pricingPhases?.pricingPhaseList?.firstOrNull(),
                    beenProUser = product.beenProUser
                )
            }
            Logger.debug("Billing", ResultProductOfferLogLambda(onlinePlansPlan))

            // An empty result without fallback is logged together with every returned product's
            // details.
            if (!fallbackToBasePlan && onlinePlansPlan.isEmpty()) {
                Logger.error(
                    "Billing",
                    RuntimeException("No product:" + product + ", Offer: " + productDetailsList.joinToString {
                        ProductDetailsLinesFormatter(
                            it
                        )
                    })
                )
            }

            val onlineLast = onlinePlansPlan.toMutableList()

            val extraPlans = mutableListOf<Product>()

            // Moves each configured plan's entries into extraPlans in product.plans order.
            // Anything not matched by a configured plan id is appended after them.
            product.plans.forEach { plan ->

                onlineLast.removeIf { me ->
                    if (me.planId == plan.id) {
                        extraPlans.add(me)
                        true
                    } else {
                        false
                    }
                }
            }
            extraPlans.addAll(onlineLast)
            // All offers share one period: weekly if any offer is weekly, monthly otherwise
            val period =
                if (extraPlans.any {
                        it.period == 'W'
                    }
                ) 'W' else 'M'
            // For example, a weekly plan listed next to a yearly one sets period to 'W' on both,
            // while basePeriod keeps each offer's own unit.
            return extraPlans.map {
                it.copy(
                    period = period
                )
            }
        }


        /**
         * Creates the shared socket on the first call. The message listener is set and the client
         * stored before connect, and the watcher coroutine then runs on the client's hostScope.
         */
        internal fun getOrCreateSocketClient(): WebSocketClient {
            var client = socketClient
            if (client == null) {
                client = WebSocketClient()
                client.messageListener = NotificationTextConsumer.INSTANCE
                socketClient = client
                client.connect(NotificationRequestFactory.INSTANCE)
                client.hostScope.launch {
                    NotificationWatcher().invoke(this)
                }
            }
            return client
        }

        /**
         * The result code is only logged. Every purchase in the list goes to redeemPurchase, which
         * skips any not in the purchased state.
         */
        private fun checkInAppPurchase(
            result: BillingResult,
            purchases: List<Purchase>,
            manager: PurchaseManager
        ) {
            Logger.info("Billing", "checkInAppPurchase $result -> $purchases")
            purchases.forEach(manager::redeemPurchase)
        }

        /**
         * Handles Play's purchase updates from the listener set in startBilling. Code 0 with a
         * list routes each purchase and reports the newest over the socket. Code 1 is the cancel
         * case. Anything else, including code 0 with a null list, is tracked and logged as an
         * error.
         */
        private fun onPurchasesUpdated(
            manager: PurchaseManager,
            result: BillingResult,
            purchases: List<Purchase>?
        ) {
            Logger.debug("Billing") { "onPurchasesUpdated $result -> $purchases" }
            when {
                result.responseCode == 0 && purchases != null -> {
                    trackEvent("billingOk")
                    purchases.forEach { purchase ->
                        Logger.debug("Billing") { "purchase $purchase" }
                        // With wingsEnabled false, purchases are neither routed nor reported, only
                        // logged and tracked.
                        if (manager.wingsEnabled) {
                            val activity = currentActivity()
                            val coroutineScope = (activity as? AppCompatActivity)?.lifecycleScope
                                ?: ProcessLifecycleOwner.get().lifecycleScope
                            coroutineScope.launch {
                                manager.routePurchase(purchase)
                            } ?: Logger.error("Billing", RuntimeException("wingsAckPurchaseNotDo:$purchase"))
                        }
                    }

                    if (manager.wingsEnabled && purchases.isNotEmpty()) {
                        // The list is non-empty here, so the !! cannot fail. The newest purchase
                        // by purchaseTime supplies the token.
                        val purchaseItem = purchases.maxByOrNull { it.purchaseTime }!!
                        getOrCreateSocketClient().sendOrEnqueue(
                            StartSubMessage(
                                UserContext.getCurrentUserId(),
                                purchaseItem.purchaseToken,
                                purchaseItem.products.firstOrNull() ?: "wings_pdb"
                            )
                        )
                    }
                }

                result.responseCode == 1 -> {
                    Logger.info("Billing", "Billing Canceled")
                    trackEvent("billingCancel")
                }

                else -> {
                    trackEventWith("billingListener") {
                        result
                    }
                    val error = RuntimeException("Billing purchase error ${result.responseCode} ${result.debugMessage}")
                    Logger.error("Billing", error)
                }
            }
        }

        /**
         * Only response code 1 has an effect: it asks UserContext to refresh.
         */
        private fun onInAppMessageResult(result: InAppMessageResult) {
            Logger.debug("Billing") { "inAppMessage $result" }
            when (result.responseCode) {
                0 -> {}
                1 -> {
                    UserContext.requestRefresh()
                }
                else -> {}
            }
        }

        private fun onReadyChanged(isReady: Boolean?) {
        }

        /**
         * Gives one Product per subscription offer. A product with no subscription offer details
         * yields an empty list.
         */
        fun mapProducts(productDetails: ProductDetails): List<Product> {
            return productDetails.subscriptionOfferDetails?.map { productDetail ->
                buildProduct(productDetail, productDetails)
            } ?: emptyList()
        }

        /**
         * Derives prices from the offer's phases: the cheapest paid phase is the full price, and a
         * free phase gives freeDays. For example, P1Y at 120,000,000 micros gives 365 days, month
         * 12, pricePerDay ≈ 328,767, pricePerMonth 10,000,000, pricePerYear ≈ 120,000,000,
         * pricePerWeek ≈ 2,301,370 and week 52.
         */
        fun buildProduct(
            offer: ProductDetails.SubscriptionOfferDetails,
            productDetails: ProductDetails
        ): Product {
            // Looked up before the list is sorted. The first free phase gives the trial length.
            val introPricing = offer.pricingPhases.pricingPhaseList.firstOrNull {
                it.priceAmountMicros == 0L // 首发定价
            }
            val pricingPhases = offer.pricingPhases.pricingPhaseList!!
            // Sorting puts free phases first, so the next step skips them to reach the lowest paid
            // price. When all phases are free, the first one is used.
            pricingPhases.sortBy { it.priceAmountMicros }
            val fullPricing = pricingPhases.run {
                firstOrNull {
                    it.priceAmountMicros > 0
                } ?: firstOrNull()
            }!!
            val periodTotalDays = getPeriodDays(fullPricing)
            val pu = getPeriodUnit(fullPricing)
            var pc = getPeriodCount(fullPricing)
            // Uses integer division: 7 days gives 0, 30 gives 1, 180 gives 6 and 365 gives 12.
            val periodK = periodTotalDays / 30
            val offerTag = offer.offerTags.firstOrNull {
                it.startsWith("off-")
            }
            // A tag such as "off-20" gives 20. If the rest of the tag is not a number, runCatching
            // swallows the parse failure and the value stays 0.
            val discount = if (offerTag != null) {
                var value = 0
                runCatching {
                    value = offerTag.substring(4).toInt()
                }
                value
            } else 0
            val priceM = (fullPricing.priceAmountMicros.toFloat() / periodTotalDays)
            // For a weekly plan, P1W at 5,000,000 micros gives 5,000,000 / 1 / 4 × 30 =
            // 37,500,000. A monthly plan keeps its price, and so does a daily period under 60
            // days. P3M divides by 3.
            val shortMonthly = if (periodK <= 1) {
                if (pu == 'W') {
                    fullPricing.priceAmountMicros.toFloat() / pc / 4 * 30
                } else {
                    fullPricing.priceAmountMicros.toFloat() // actual month fold to monthly
                }
            } else {
                (fullPricing.priceAmountMicros.toFloat() / periodK) // multi-monthly fold to monthly
            }
            // A free phase whose period can't be parsed gives null instead of failing the whole
            // offer.
            val offerDays = introPricing?.let {
                runCatching { getPeriodDays(it) }.getOrNull()
            }
            val preview = offer.offerTags.any { it == "popular" }
            // null when java.util.Currency does not know the currency code.
            val denoter = runCatching {
                Currency.getInstance(fullPricing.priceCurrencyCode).symbol
            }.getOrNull()
            val daysPerWeek = 7f
            val annualize = priceM * 365
            val weeklized = priceM * daysPerWeek
            // Turns the count into weeks. P3D gives 3 / 7 = 0, P6M gives floor(6 × 30.416666 / 7)
            // = 26, P1Y gives 52, and a weekly count stays as it is.
            if (pu == 'D') {
                pc /= 7
            } else if (pu != 'W') {
                if (pu == 'M') {
                    // average days per month converted to weeks
                    pc = floor(pc * 30.416666f / daysPerWeek).toInt()
                } else {
                    if (pu != 'Y') {
                        throw RuntimeException("Unknown period format for $pu")
                    }
                    pc *= 52
                }
            }

            return Product(
                productDetails = productDetails,
                offerToken = offer.offerToken,
                month = periodK,
                price = fullPricing.formattedPrice,
                pricePerDay = priceM,
                off = discount,
                freeDays = offerDays,
                pricePerMonth = shortMonthly,
                isPopular = preview,
                planId = offer.basePlanId,
                currencySymbol = denoter,
                offer = offer,
                basePlanPrice = fullPricing,
                pricePerYear = annualize,
                pricePerWeek = weeklized,
                week = pc,
                basePeriod = pu,
                period = pu
            )
        }

        /**
         * The unit is the last character of the ISO 8601 billing period, such as 'M' in "P3M". Any
         * other letter throws.
         */
        fun getPeriodUnit(offer2: ProductDetails.PricingPhase): Char {
            val lastLetter = offer2.billingPeriod.last()
            return if (lastLetter == 'M' ||
                lastLetter == 'D' ||
                lastLetter == 'Y' ||
                lastLetter == 'W'
            ) {
                lastLetter
            } else {
                val ex2 = RuntimeException("Unknown period format for ${offer2.billingPeriod}")
                throw ex2
            }
        }

        /**
         * Counts 30 days per month and 365 per year, so P2W gives 14 and P3M gives 90.
         */
        fun getPeriodDays(period: ProductDetails.PricingPhase): Int {
            val count = getPeriodCount(period)
            val unit = getPeriodUnit(period)

            return when (unit) {
                'D' -> {
                    (count).let {
                        count
                    }
                }

                'W' -> {
                    count * 7
                }

                'M' -> {
                    count * 30
                }

                'Y' -> {
                    count * 365
                }

                else -> {
                    val ex = RuntimeException("Unknown period format for ${period.billingPeriod}")
                    throw ex
                }
            }
        }

        /**
         * Takes the digits between "P" and the unit, so "P12M" gives 12. A period with two parts
         * such as "P1Y2M" throws NumberFormatException.
         */
        fun getPeriodCount(period: ProductDetails.PricingPhase): Int {
            val periodStr = period.billingPeriod
            return periodStr.substring(1, period.billingPeriod.length - 1).toInt()
        }
    }

    fun getBillingClient(): BillingClient? = billingClient

    fun getConnectionStatus(): StateFlow<Int> = connectionStatus

    fun getProducts2(): LiveData<Product?> = products

    fun observeLifecycle(lifecycleOwner: LifecycleOwner) = observeReady(lifecycleOwner)

    fun setup(context: Context, lifecycleOwner: LifecycleOwner, userId: String) =
        startBillingFor(context, lifecycleOwner, userId)

    fun startBillingFor(context: Context) {
        startBilling(context)
    }

    /** The activity that hosts the next billing flow. */
    fun attach(activity: Activity) {
        hostActivity = java.lang.ref.WeakReference(activity)
    }

    /** A connected client, once; nothing when Google Play cannot be reached. */
    fun clients(): Flow<BillingClient> = flow { emitAll(connectWithRetry()) }

    /** A connected client, once; an error (the buy-coins sheet's toast) when Google Play cannot be reached. */
    fun observeSubscriptions(): Flow<BillingClient> = clients().onEmpty { throw BillingNotConnectedException() }

    /** The plans; an error (the plans sheet's error state) when Google Play cannot be reached. */
    fun queryProductDetails(product: PremiumProduct?, planType: String): Flow<List<Product>> =
        queryPremiumOffers(this, requireNotNull(product) { "No premium product" }, planType, true)
            .onEmpty { throw BillingNotConnectedException() }

    /** The plans of the server's premium product, as the paywalls list them; nothing when Google Play cannot be reached. */
    fun purchase(product: PremiumProduct?): Flow<List<Product>> =
        queryPremiumOffers(this, requireNotNull(product) { "No premium product" }, BillingClient.ProductType.SUBS, true)

    fun purchaseFlow(product: PremiumProduct?): Flow<List<Product>> = purchase(product)

    fun observePurchase(product: PremiumProduct?): Flow<List<Product>> = purchase(product)

    /** Only the offers the server names, without falling back to base plans when filter is set. */
    fun queryOfferProducts(product: PremiumProduct, filter: Boolean = true): Flow<List<Product>> =
        queryPremiumOffers(this, product, BillingClient.ProductType.SUBS, !filter)

    /**
     * Once a client connects, reports the newest subscription and then redeems in-app items. A
     * connection failure already ends clients() empty, so ClientErrorHandler only sees errors
     * thrown by the checks.
     */
    fun queryPurchases() {
        scope.launch {
            clients().onEach(PurchaseChecker()).catch(ClientErrorHandler()).collect()
        }
    }

    /**
     * Starts Google Play's purchase sheet for plan, as the signed-in user; trackParams go with the
     * purchase event once it is acknowledged.
     */
    suspend fun purchase(plan: Product, trackParams: List<Pair<String, Any>> = emptyList()) {
        // A null or empty user id fails in ProductEmitter and a changed one in
        // BillingFlowLauncher. Both errors, like a launch failure, end in LaunchErrorHandler's
        // toast. If no client connects, nothing is launched and no toast appears.
        val userId = UserContext.getCurrentUserId()
        ProductFlow(clients(), userId, plan)
            .onEach(BillingFlowLauncher(trackParams, userId))
            .catch(LaunchErrorHandler())
            .take(1)
            .collect()
    }



    /**
     * A thin wrapper around the suspending product-details query of the billing ktx library.
     */
    private suspend fun queryProductDetails(
        billingClient: BillingClient,
        queryProductDetailsParams: QueryProductDetailsParams
    ): ProductDetailsResult {
        return billingClient.queryProductDetails(
            queryProductDetailsParams
        )
    }

    /**
     * Calls the grace-period endpoint, then asks for a user refresh 100 ms later. Any failure,
     * cancellation included, still requests the refresh, immediately.
     */
    private suspend fun retryUserContextRefresh() {
        try {
            RepositoryExecutor.request(BillingApi::class.java) { api: BillingApi ->
                api.gracePeriod()
            }
            delay(100)
            UserContext.requestRefresh()
        } catch (e: Throwable) {
            UserContext.requestRefresh()
        }
    }

    /**
     * Dispatches on the prefix of the first product id. "wings" purchases go through
     * acknowledgement, and "coin" and "qtn_" purchases through redemption. Anything else,
     * including a purchase with no product ids, is logged as an error.
     */
    internal fun routePurchase(purchase: Purchase) {
        when {
            purchase.products.firstOrNull()?.startsWith("wings") == true -> {
                acknowledgePurchase(purchase)
            }

            purchase.products.firstOrNull()?.startsWith("coin") == true -> {
                redeemPurchase(purchase)
            }

            purchase.products.firstOrNull()?.startsWith("qtn_") == true -> {
                redeemPurchase(purchase)
            }

            else -> Logger.error("Billing", RuntimeException("Unknown product $purchase"))
        }
    }

    class BillingListenerLog(
        private val billingResult: BillingResult,
        private val purchases: List<Purchase>?
    ) :
        Function0<String?> {
        override fun invoke(): String? {
            return "Billing Listener $billingResult \n $purchases"
        }
    }

    class BillingOkLog(private val purchase: Purchase) : Function0<String?> {
        override fun invoke(): String {
            return "Billing OK $purchase"
        }
    }

    class InAppMessageLog(private val inAppMessageResult: InAppMessageResult) : Function0<String?> {
        override fun invoke(): String {
            return "inAppMessageResult ${inAppMessageResult.responseCode}"
        }
    }

    class BillingResultBundleWriter(private val billingResult: BillingResult) :
        Function1<Bundle, Unit> {
        override fun invoke(track: Bundle) {
            track.putInt("code", billingResult.responseCode)
        }
    }

    /**
     * Logs true when the grace-period job ended without an exception, and false when it failed or
     * was cancelled.
     */
    object GracePeriodDoneLog : Function1<Throwable?, Unit> {
        override fun invoke(e: Throwable?) {
            Logger.info("Billing", "premiumGracePeriod done " + (e == null))
        }
    }


    /**
     * Factory for the singleton. It creates the billing client from the app context provider and
     * leaves connecting to the first connectWithRetry.
     */
    class CreateManager : Function0<PurchaseManager> {
        override fun invoke(): PurchaseManager {
            val manager = PurchaseManager()
            manager.startBillingFor(AppContextProvider.getContext())
            return manager
        }

        companion object {
            val INSTANCE = CreateManager()
        }
    }

    /**
     * Used as the catch in queryPurchases. It logs and tracks the error, and the flow then ends
     * without rethrowing.
     */
    class ClientErrorHandler : suspend (FlowCollector<*>, Throwable) -> Unit {
        override suspend fun invoke(collector: FlowCollector<*>, cause: Throwable) {
            cause.logError("Billing")
            trackEvent("billingClientError")
        }
    }

    /**
     * Builds the notification socket request. The host depends on whether staging is selected, and
     * the device info and access token are read as headers at the moment the request is built.
     */
    class NotificationRequestFactory : Function1<Request.Builder, Request> {
        override fun invoke(start: Request.Builder): Request {
            val url = if (AppPreferences.isApiStaging()) {
                "wss://pay.secondary.example/api/v1/apps/pdb/notification/ws"
            } else {
                "wss://pay.primary.example/api/v1/apps/pdb/notification/ws"
            }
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

    /**
     * Stores every socket text in clientState, where NotificationWatcher picks it up.
     */
    class NotificationTextConsumer : Function1<String, Unit> {
        override fun invoke(text: String) {
            clientState.value = text
        }

        companion object {
            val INSTANCE = NotificationTextConsumer()
        }
    }

    // Refreshes the user once notifications have been quiet for a second.
    class NotificationWatcher : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            // filterNotNull skips the null clientState starts with, so no refresh happens before
            // the first message.
            clientState.filterNotNull().debounce(1000L).onEach(UserRefreshAction()).collect()
        }
    }

    class UserRefreshAction : suspend (String) -> Unit {
        override suspend fun invoke(text: String) {
            UserContext.requestRefresh()
        }
    }

    /**
     * Orders pricing phases by price in micros. Any other element type fails the cast with
     * ClassCastException.
     */
    class DetailsComparator : Comparator<Any> {
        override fun compare(first: Any?, second: Any?): Int {
            return compareValues(
                (first as ProductDetails.PricingPhase).priceAmountMicros,
                (second as ProductDetails.PricingPhase).priceAmountMicros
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

    /**
     * Passes each client on, paired with the plan, after checking the user id. A null or empty id
     * throws before anything is emitted.
     */
    class ProductEmitter(
        val collector: FlowCollector<Pair<BillingClientWrapper, Product>>,
        val userId: String?,
        val product: Product,
    ) : FlowCollector<BillingClientWrapper> {
        override suspend fun emit(value: BillingClientWrapper) {
            if (userId.isNullOrEmpty()) {
                throw RuntimeException("Invalid userId for billing")
            }
            collector.emit(Pair(value, product))
        }
    }

    /**
     * A flow that attaches one fixed plan and user to each client the upstream yields. Collecting
     * it collects the upstream.
     */
    class ProductFlow(
        val upstream: Flow<BillingClientWrapper>,
        val userId: String?,
        val product: Product,
    ) : Flow<Pair<BillingClientWrapper, Product>> {
        override suspend fun collect(collector: FlowCollector<Pair<BillingClientWrapper, Product>>) {
            upstream.collect(ProductEmitter(collector, userId, product))
        }
    }

    /**
     * Any failure in the purchase chain shows the common error toast. The error itself is not
     * logged here.
     */
    class LaunchErrorHandler : suspend (FlowCollector<*>, Throwable) -> Unit {
        override suspend fun invoke(collector: FlowCollector<*>, cause: Throwable) {
            AppToast.showCommonError()
        }
    }

    /**
     * Launches the purchase sheet for one client and plan pair. pendingPurchases is set first so
     * acknowledgeResult can attach trackParams to the purchase event. The launch result code is
     * only tracked and logged.
     */
    inner class BillingFlowLauncher(
        val trackParams: List<Pair<String, Any>>,
        val userId: String?,
    ) : suspend (Pair<BillingClientWrapper, Product>) -> Unit {
        override suspend fun invoke(pair: Pair<BillingClientWrapper, Product>) {
            val (client, product) = pair
            pendingPurchases = trackParams
            val productParams = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(product.productDetails)
                    .setOfferToken(product.offerToken)
                    .build()
            )
            // The signed-in user must not change between requesting and launching the purchase.
            if (userId != UserContext.getCurrentUserId()) {
                throw RuntimeException("Difference userId for billing " + userId + " -> " + UserContext.getCurrentUserId())
            }
            // Prefers the activity given to attach while it is still alive, and otherwise the
            // tracker's current one. With neither, requireNotNull throws into LaunchErrorHandler.
            val activity = requireNotNull(hostActivity?.get() ?: ActivityTracker.current())
            val result = client.launchBillingFlow(
                activity,
                BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productParams)
                    .setObfuscatedAccountId(userId)
                    .setIsOfferPersonalized(true)
                    .build()
            )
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

    /**
     * Runs the subscription check before the in-app check, the reverse of startBillingFor's order.
     * The in-app callback is not awaited.
     */
    inner class PurchaseChecker : suspend (BillingClientWrapper) -> Unit {
        override suspend fun invoke(client: BillingClientWrapper) {
            checkSubPurchaseFor(client)
            queryInAppPurchases(client)
        }
    }

    /**
     * Fetches the premium product through RepositoryExecutor and passes any error to handleError.
     * result.data is emitted afterwards either way.
     */
    class PremiumProductLoader : suspend (FlowCollector<PremiumProduct?>) -> Unit {
        override suspend fun invoke(collector: FlowCollector<PremiumProduct?>) {
            val result = RepositoryExecutor.execute(BillingApi::class.java) { PremiumProductFetch().invoke(it) }
            result.error.handleError(false)
            collector.emit(result.data)
        }
    }

    class PremiumProductFetch : suspend (BillingApi) -> Result<PremiumProduct> {
        override suspend fun invoke(api: BillingApi): Result<PremiumProduct> {
            return api.subscriptions()
        }
    }

    // Backs off up to five seconds and retries at most ten times, never for "E4" error codes.
    class PremiumRetryPolicy : suspend (FlowCollector<*>, Throwable, Long) -> Boolean {
        /**
         * Attempts 0 to 9 retry after waiting 0, 1, 2, 3, 4 and then 5 s each. Attempt 10 waits 5
         * s and stops. Errors other than ApiError are not retried.
         */
        override suspend fun invoke(collector: FlowCollector<*>, cause: Throwable, attempt: Long): Boolean {
            delay((1000 * attempt).coerceAtMost(5000L))
            return attempt < 10L && cause is ApiError && !cause.error.code.startsWith("E4")
        }
    }

    class PremiumProductsLog(val products: List<Product>) : Function0<String> {
        override fun invoke(): String {
            // Joins the plan ids of the products into a single log line.
            return "Premium: " + products.joinToString(transform = ProductCodeMapper.INSTANCE)
        }

        class ProductCodeMapper : Function1<Product, CharSequence> {
            override fun invoke(product: Product): CharSequence {
                return product.planId
            }

            companion object {
                val INSTANCE = ProductCodeMapper()
            }
        }
    }

    /**
     * Copies pendingPurchases into the event bundle. Values of types other than String, Int, Long,
     * Float and Boolean are skipped, and a null list adds nothing.
     */
    inner class TrackParamsBundler : Function1<Bundle, Unit> {
        override fun invoke(track: Bundle) {
            val params = pendingPurchases
            if (params != null) {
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
