/*
 * Wraps the Play Billing client in one process-wide manager that connects, loads subscription
 * offers, launches purchases, acknowledges them and reports the newest subscription token to a
 * server over a web socket. startBilling, reached through startBillingFor, must run first, because
 * connectWithRetry and every query read the billingClient field it sets. connectWithRetry turns
 * the connectionStatus state flow, fed by billingListener, into a one-shot flow of a ready client
 * that callers map into queries. Purchase results return through the client listener into
 * onPurchasesUpdated, which acknowledges each purchase and sends a StartSubMessage;
 * acknowledgeResult then refreshes the user and pulses subscribedEvent. The companion turns
 * ProductDetails offers into SubscriptionPlan values using their ISO 8601 billing periods.
 */
package pdb.app.billing

import android.app.Activity
import android.content.Context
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
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import pdb.app.billing.socket.StartSubMessage
import pdb.app.common.UserContext
import pdb.app.network.WebSocketClient
import unnamed.BillingNotConnectedException
import unnamed.BillingRetryableException
import unnamed.Logger
import unnamed.SubscriptionPlan
import unnamed.appContext
import unnamed.currentActivity
import unnamed.trackEvent
import unnamed.trackEventWith

class PurchaseManager(private val wingsEnabled: Boolean = true) {
    /**
     * Set only by startBilling; while it is null, methods that need it return early or fail
     * through requireNotNull.
     */
    private var billingClient: BillingClient? = null
    /**
     * Counts reconnects scheduled since the last onBillingSetupFinished, which resets it to 0.
     */
    private var retryCount = 0
    private var reconnectJob: Job? = null
    private var subscriptionJob: Job? = null
    /**
     * Last connection result: -1 is disconnected or not yet set up, 0 is set up OK, and any other
     * value is a failed setup response code. As a StateFlow it emits only on change, so writing -1
     * twice wakes collectors once.
     */
    private val connectionStatus = MutableStateFlow(-1)
    /**
     * Preview plan: queryProductOffer fills it and fetchPurchases copies the newest subscription
     * purchase into it.
     */
    private val productLiveData = MutableLiveData<SubscriptionPlan?>(null)
    private val readyState = MutableLiveData(true)
    /**
     * Set when a billing flow opens OK and cleared after any acknowledgement result.
     */
    private var pendingPurchases: List<Purchase>? = null
    val products: LiveData<SubscriptionPlan?> = productLiveData
    val subscribedEvent = MutableLiveData(false)
    /**
     * While this job is active, fetchPurchases returns without starting another.
     */
    private var historyJob: Job? = null
    /**
     * Main-thread scope with a SupervisorJob, so one failed child does not cancel the others.
     */
    private val scope: CoroutineScope = object : CoroutineScope {
        override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main
    }

    /**
     * Owned one-time products go to checkInAppPurchase, which runs redeemPurchase on each; results
     * arrive in the client callback rather than by suspending.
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
     * Reports the newest subscription purchase for this app's package; the filter drops other
     * packages, and maxByOrNull gives null on an empty list.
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
                // Only state 1, PURCHASED in the billing library, can be acknowledged; a pending
                // purchase is logged and still reported below.
                if (localSub.purchaseState == 1) {
                    acknowledgePurchase(localSub)
                }
            }

            // The message carries the user id, the purchase token and the first product id, or
            // "wings_pdb" when the purchase lists none.
            getOrCreateSocketClient().send(
                StartSubMessage(
                    UserContext.uid(),
                    localSub.purchaseToken,
                    localSub.products.firstOrNull() ?: "wings_pdb"
                )
            )
        } else if (Firebase.remoteConfig.getBoolean("enableHistoryBillingSocket")) {
            // With no current subscription and the remote flag on, the newest purchase-history
            // record is reported instead; a null or empty record list sends nothing.
            val oldSubResult = billingClient.queryPurchaseHistory(
                QueryPurchaseHistoryParams.newBuilder().setProductType("subs").build()
            )
            oldSubResult.purchaseHistoryRecordList?.maxByOrNull { it.purchaseTime }?.let {
                getOrCreateSocketClient().send(
                    StartSubMessage(
                        UserContext.uid(),
                        it.purchaseToken,
                        it.products.firstOrNull() ?: "wings_pdb"
                    )
                )
            }
        }
    }

    suspend fun queryProductOffer(
        product: PremiumProduct,
        planType: String = BillingClient.ProductType.SUBS,
        preview: Boolean = true
    ): Flow<List<SubscriptionPlan>> {
        // Emits one list, one plan per subscription offer, once a client is ready; if
        // connectWithRetry gives up, the flow completes without emitting. With preview set, the
        // first plan, or null when there are none, goes through postValue, which hands it to the
        // main thread.
        return connectWithRetry().map { client ->
            val params = QueryProductDetailsParams.newBuilder()
                .setProductList(
                    listOf(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(product.productId)
                            .setProductType(planType)
                            .build()
                    )
                )
                .build()
            val plans = client.queryProductDetails(params).productDetailsList.orEmpty().flatMap {
                mapProducts(it)
            }
            if (preview) {
                productLiveData.postValue(plans.firstOrNull())
            }
            plans
        }
    }

    /**
     * Builds the client with the purchase listener and stores it; startConnection is left to
     * connectWithRetry.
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

        // In-app messages need an Activity, so any other context just skips them; the client is
        // already stored.
        val activity = context as? Activity ?: return

        // 2 = transactional in-app messages
        val iamP = InAppMessageParams.newBuilder()
            .addInAppMessageCategoryToShow(2)
            .build()
        // Category 2 is transactional messages; onInAppMessageResult refreshes the user when Play
        // reports a status update.
        builder.showInAppMessages(activity, iamP) {
            onInAppMessageResult(it)
        }
    }

    fun observeReady(lifecycleOwner: LifecycleOwner) {
        readyState.observe(lifecycleOwner, Observer(::onReadyChanged))
        connectionStatus.value
    }

    /**
     * Cancels the previous refresh job before starting a new UserContext.refresh on GlobalScope; a
     * failure is only logged.
     */
    fun launchSubscription() {
        subscriptionJob?.cancel()
        val job = GlobalScope.launch {
            UserContext.refresh()
        }
        job.invokeOnCompletion { cause ->
            if (cause != null) {
                Logger.error("Billing", cause)
            }
        }
        subscriptionJob = job
    }

    /**
     * Schedules one delayed startConnection; a call while that job is active is ignored, and each
     * scheduled job increments retryCount.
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
        if (purchase.accountIdentifiers?.obfuscatedAccountId != UserContext.uid()) {
            val ex = RuntimeException("redeemPurchase with different uid:${UserContext.uid()} -> $purchase")
            Logger.error("Billing", ex)
        }
        val context = currentActivity()
        val coroutineScope = (context as? AppCompatActivity)?.lifecycleScope
            ?: ProcessLifecycleOwner.get().lifecycleScope
        coroutineScope.launch {
            Logger.debug("Billing") { "redeemPurchase $purchase" }
        }
    }

    /**
     * Emits the client once it is set up, then completes. If billingClient is null, requireNotNull
     * throws an exception that is not retried, so catch logs it and the flow completes empty, as
     * it also does when every retry fails.
     */
    suspend fun connectWithRetry(maxAttempt: Int = 10): Flow<BillingClient> {
        val connected = flow {
            val client = requireNotNull(billingClient)
            // A ready client maps straight to status 0; otherwise a connection starts unless one
            // is already connecting (state 1), and the flow then follows connectionStatus.
            if (client.isReady) {
                emit(true)
                return@flow
            }
            Logger.verbose("Billing") { "billing client not ready: ${client.connectionState}" }
            // 1 = connecting
            if (1 != client.connectionState) {
                client.startConnection(billingListener)
            }
            emit(false)
        }.flatMapLatest { ready ->
            if (ready) flowOf(0) else connectionStatus
        }
        // Status 0 passes; -1 and failure codes throw so retryWhen restarts the whole chain,
        // re-checking isReady. Because connectionStatus starts at -1, a fresh client throws once
        // before its setup result arrives.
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
                // The delay runs before the decision, so with the default 10 the chain retries for
                // attempts 0 to 9 and waits 0+1+…+10 = 55 s before giving up; from attempt 6 on, a
                // disconnected client also triggers reconnect.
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
     * Opens the purchase screen for the plan's ProductDetails and offer token, tagged with the uid
     * that acknowledgePurchase later compares against. With no current activity, requireNotNull
     * throws, catch logs it and nothing else runs.
     */
    suspend fun observeProductState(
        product: SubscriptionPlan,
        fetchPurchases: List<Purchase>? = null
    ) {
        val uid = UserContext.uid()
        connectWithRetry()
            .map { client ->
                val params = BillingFlowParams.newBuilder()
                    .setObfuscatedAccountId(uid)
                    .setProductDetailsParamsList(
                        listOf(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(product.data)
                                .setOfferToken(product.format)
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
                // Response 0 only means the screen opened; the purchase itself arrives later in
                // onPurchasesUpdated.
                if (result.responseCode == 0) {
                    pendingPurchases = fetchPurchases
                }
            }
            .collect()
    }

    /**
     * startBilling runs first so connectWithRetry finds a client; the coroutine is tied to
     * lifecycleOwner and stops when it is destroyed.
     */
    fun startBillingFor(context: Context, lifecycleOwner: LifecycleOwner, userId: String) {
        startBilling(context)
        lifecycleOwner.lifecycleScope.launch {
            connectWithRetry()
                .take(1)
                .onEach { client ->
                    queryInAppPurchases(client)
                    // queryInAppPurchases only registers a callback, so its results may arrive
                    // before or after this suspending check finishes.
                    checkSubPurchaseFor(client)
                }
                .collect()
        }
    }

    /**
     * Skips work while a fetch runs or a purchase is already recorded. connectWithRetry is a
     * suspend call returning a flow, so it is wrapped in an outer flow and unwrapped by
     * flatMapLatest.
     */
    fun fetchPurchases() {
        if (historyJob?.isActive == true) {
            return
        }
        if (productLiveData.value?.activePurchase != null) {
            return
        }
        // Runs on the Main scope, so productLiveData.value can be assigned directly; with no
        // preview plan loaded, copy is skipped and the value stays null, and no subscriptions
        // writes activePurchase as null.
        historyJob = scope.launch {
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
     * A user refresh starts before acknowledgement, and an account id mismatch is logged without
     * stopping it. Already acknowledged purchases skip the call, so acknowledgeResult, and the
     * clearing of pendingPurchases, does not run for them.
     */
    private fun acknowledgePurchase(purchase: Purchase) {
        val localBillClient = billingClient ?: return
        if (purchase.purchaseState != 1) {
            val ex = RuntimeException("acknowledgePurchases not accept: $purchase")
            Logger.error("Billing", ex)
            return
        }
        launchSubscription()
        if (purchase.accountIdentifiers?.obfuscatedAccountId != UserContext.uid()) {
            val ex = RuntimeException("acknowledgePurchases with different uid:${UserContext.uid()} -> $purchase")
            Logger.error("Billing", ex)
        }
        if (!purchase.isAcknowledged) {
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            localBillClient.acknowledgePurchase(acknowledgePurchaseParams) {
                acknowledgeResult(
                    purchase,
                    it
                )
            }
        }
    }

    private fun acknowledgeResult(
        purchase: Purchase,
        result: BillingResult
    ) {
        // Success needs response 0 and the PURCHASED state; any other outcome is tracked and
        // logged. pendingPurchases is cleared on both paths.
        if (result.responseCode == 0 && purchase.purchaseState == 1) {
            Logger.debug("Billing") { "acknowledgePurchase OK $purchase" }
            trackEvent("billingSubOK")
            trackEventWith("subscriptionPurchased") {
                Unit
            }
            launchSubscription()
            // setValue notifies active observers at once, so they see true and then false; an
            // observer inactive at this moment only sees false later.
            subscribedEvent.value = true
            subscribedEvent.value = false
            // A success is recorded as a non-fatal Crashlytics report carrying the order id and
            // token.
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

    private val billingListener = object : BillingClientStateListener {
        // Any setup result cancels a pending reconnect and resets the counter, then publishes the
        // code; connectWithRetry treats 0 as success and others as retryable.
        override fun onBillingSetupFinished(p0: BillingResult) {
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

        // Publishing -1 makes a waiting connectWithRetry throw BillingNotConnectedException and
        // retry, while reconnect schedules a new startConnection.
        override fun onBillingServiceDisconnected() {
            connectionStatus.value = -1
            reconnect()
        }
    }

    companion object {
        /**
         * One socket client shared by every manager, created on first use.
         */
        private var socketClient: WebSocketClient? = null

        /**
         * Kotlin's lazy is synchronized by default, so getInstance hands out one shared manager
         * with wingsEnabled true.
         */
        private val holder: Lazy<PurchaseManager> = lazy { PurchaseManager() }

        private val clientState: MutableStateFlow<Int?> = MutableStateFlow(null)

        fun getInstance(): PurchaseManager {
            return holder.value
        }

        /**
         * Listeners and the state logger are attached only when the client is first created; later
         * calls return the stored one.
         */
        fun getOrCreateSocketClient(): WebSocketClient {
            var client = socketClient
            if (client == null) {
                client = WebSocketClient()
                client.setOpenListener {
                    Logger.debug("Billing") { "socket opened" }
                }
                client.setMessageListener {
                    Logger.debug("Billing") { "socket message" }
                }
                socketClient = client
                client.scope.launch {
                    clientState.collect { state ->
                        Logger.debug("Billing") { "socket state $state" }
                    }
                }
            }
            return client
        }

        private fun checkInAppPurchase(
            result: BillingResult,
            purchases: List<Purchase>,
            manager: PurchaseManager
        ) {
            Logger.info("Billing", "checkInAppPurchase $result -> $purchases")
            purchases.forEach(manager::redeemPurchase)
        }

        private fun onPurchasesUpdated(
            manager: PurchaseManager,
            result: BillingResult,
            purchases: List<Purchase>?
        ) {
            Logger.debug("Billing") { "onPurchasesUpdated $result -> $purchases" }
            when {
                // Response 0 with a null list misses this branch and the next, so it falls to the
                // error branch.
                result.responseCode == 0 && purchases != null -> {
                    trackEvent("billingOk")
                    purchases.forEach { purchase ->
                        Logger.debug("Billing") { "purchase $purchase" }
                        if (manager.wingsEnabled) {
                            val activity = currentActivity()
                            // Each acknowledgement runs on the current AppCompatActivity's
                            // lifecycle scope, or on the process scope when there is none, and is
                            // cancelled with that owner.
                            val coroutineScope = (activity as? AppCompatActivity)?.lifecycleScope
                                ?: ProcessLifecycleOwner.get().lifecycleScope
                            coroutineScope.launch {
                                manager.acknowledgePurchase(purchase)
                            } ?: Logger.error("Billing", RuntimeException("wingsAckPurchaseNotDo:$purchase"))
                        }
                    }

                    // Only the newest purchase by purchaseTime is reported; the isNotEmpty check
                    // means maxByOrNull cannot return null before the !!.
                    if (manager.wingsEnabled && purchases.isNotEmpty()) {
                        val purchaseItem = purchases.maxByOrNull { it.purchaseTime }!!
                        getOrCreateSocketClient().send(
                            StartSubMessage(
                                UserContext.uid(),
                                purchaseItem.purchaseToken,
                                purchaseItem.products.firstOrNull() ?: "wings_pdb"
                            )
                        )
                    }
                }

                // 1 is USER_CANCELED; it is tracked but not logged as an error.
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

        private fun onInAppMessageResult(result: InAppMessageResult) {
            Logger.debug("Billing") { "inAppMessage $result" }
            // 1 is SUBSCRIPTION_STATUS_UPDATED, after which the user is refreshed; other results
            // need nothing.
            when (result.responseCode) {
                0 -> {}
                1 -> {
                    UserContext.refresh()
                }
                else -> {}
            }
        }

        private fun onReadyChanged(isReady: Boolean?) {
        }

        fun mapProducts(productDetails: ProductDetails): List<SubscriptionPlan> {
            // Products without subscription offers give an empty list; otherwise one plan per
            // offer in the library's order.
            return productDetails.subscriptionOfferDetails?.map { productDetail ->
                buildProduct(productDetail, productDetails)
            } ?: emptyList()
        }

        fun buildProduct(
            offer: ProductDetails.SubscriptionOfferDetails,
            productDetails: ProductDetails
        ): SubscriptionPlan {
            // A zero-price phase is taken as the free trial, and its length becomes offerDays.
            val introPricing = offer.pricingPhases.pricingPhaseList.firstOrNull {
                it.priceAmountMicros == 0L // 首发定价
            }
            val pricingPhases = offer.pricingPhases.pricingPhaseList!!
            // Sorting by price puts the cheapest paid phase first, so it becomes fullPricing, or
            // the first free phase when nothing costs anything; an empty phase list fails the !!.
            pricingPhases.sortBy { it.priceAmountMicros }
            val fullPricing = pricingPhases.run {
                firstOrNull {
                    it.priceAmountMicros > 0
                } ?: firstOrNull()
            }!!
            val periodTotalDays = getPeriodDays(fullPricing)
            val pu = getPeriodUnit(fullPricing)
            var pc = getPeriodCount(fullPricing)
            // Whole 30-day months: P1Y gives 365 / 30 = 12, P1M gives 1, P1W gives 0.
            val periodK = periodTotalDays / 30
            val offerTag = offer.offerTags.firstOrNull {
                it.startsWith("off-")
            }
            // A tag like "off-20" gives 20; a suffix that is not an integer leaves 0.
            val discount = if (offerTag != null) {
                var value = 0
                runCatching {
                    value = offerTag.substring(4).toInt()
                }
                value
            } else 0
            // Micros per day: 60,000,000 micros over P1Y is about 164,384.
            val priceM = (fullPricing.priceAmountMicros.toFloat() / periodTotalDays)
            // P1W at 5,000,000 micros gives 5,000,000 / 1 / 4 * 30 = 37,500,000; a monthly plan
            // keeps its price; P1Y at 60,000,000 gives 60,000,000 / 12 = 5,000,000.
            val shortMonthly = if (periodK <= 1) {
                if (pu == 'W') {
                    fullPricing.priceAmountMicros.toFloat() / pc / 4 * 30
                } else {
                    fullPricing.priceAmountMicros.toFloat() // actual month fold to monthly
                }
            } else {
                (fullPricing.priceAmountMicros.toFloat() / periodK) // multi-monthly fold to monthly
            }
            val offerDays = introPricing?.let {
                runCatching { getPeriodDays(it) }.getOrNull()
            }
            val preview = offer.offerTags.any { it == "popular" }
            // An unknown currency code makes Currency.getInstance throw, giving a null symbol.
            val denoter = runCatching {
                Currency.getInstance(fullPricing.priceCurrencyCode).symbol
            }.getOrNull()
            val daysPerWeek = 7f
            // Scales the per-day price: 164,384 × 365 ≈ 60,000,000 and × 7 ≈ 1,150,685.
            val annualize = priceM * 365
            val weeklized = priceM * daysPerWeek
            // Converts pc to weeks: P3D gives 3 / 7 = 0, P1M gives floor(30.416666 / 7) = 4, P6M
            // gives 26, P1Y gives 52, and weeks stay as they are.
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

            return SubscriptionPlan(
                data = productDetails,
                format = offer.offerToken,
                interval = periodK,
                price = fullPricing.formattedPrice,
                priceMonthly = priceM,
                periodDiscount = discount,
                offerDays = offerDays,
                shortMonthly = shortMonthly,
                preview = preview,
                selection = offer.basePlanId,
                denoter = denoter,
                detail = offer,
                annualize = annualize,
                weeklized = weeklized,
                periodAgo = pc,
                periodUnit = pu
            )
        }

        fun getPeriodUnit(offer2: ProductDetails.PricingPhase): Char {
            // The unit is the last character of the ISO 8601 period, so P1M gives 'M'; any other
            // letter throws.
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
         * Uses 30-day months and 365-day years: P3M gives 90, P2W gives 14.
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

        fun getPeriodCount(period: ProductDetails.PricingPhase): Int {
            val periodStr = period.billingPeriod
            // Takes the text between the leading P and the unit letter: P12M gives 12. A period
            // with two parts, such as P1Y6M, leaves "1Y6", which toInt rejects with
            // NumberFormatException.
            return periodStr.substring(1, period.billingPeriod.length - 1).toInt()
        }
    }
}
