/*
 * Decides whether a non-pro user should get a flash sale offer, fetches it from the billing API,
 * checks its plans with the store through PurchaseManager and turns them into a FlashSaleState
 * plus OfferPlanItem rows. fetchOffer does the gating, the request and a flow pipeline whose
 * result is either shown at once through showAlert or stored in sharedSale for a caller to show
 * later. Per-user preference keys link the calls: fetchOffer writes the countdown end and
 * cooldown, showAlert writes the last show time and the offer invalid time, and the next
 * fetchOffer reads all of them to decide whether to show again. uiState reports each outcome, and
 * offerAlert holds the last offer built.
 */
package pdb.app.billing

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pdb.app.common.PrefKeys
import pdb.app.common.UserContext
import pdb.app.network.ServiceFactory
import pdb.app.wording.R
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import unnamed.ActivityTracker
import unnamed.Analytics
import unnamed.AppContext
import unnamed.AppLogger
import unnamed.AppPreferences
import unnamed.ErrorHandler
import unnamed.LoadState

class FlashSaleManager(
    private val userContext: UserContext,
    val billing: PurchaseManager
) {
    companion object {
        // Latest flash sale offer, shared across instances; cleared once its countdown ends.
        val sharedSale = MutableLiveData<Pair<FlashSaleState, List<OfferPlanItem>>?>(null)
    }

    /**
     * Progress and outcome of the latest fetchOffer call, also set to SUCCESS by showAlert once
     * the dialog is shown.
     */
    val uiState = MutableLiveData(LoadState.NONE)

    /**
     * Set to every offer the pipeline produces, whether or not a dialog is shown for it.
     */
    val offerAlert = MutableLiveData<OfferAlertData?>(null)

    /**
     * force skips the cooldown check; fromOnboarding skips both the cooldown and the new-user
     * check, never opens the dialog itself and publishes the result to sharedSale instead.
     */
    suspend fun fetchOffer(
        owner: LifecycleOwner,
        force: Boolean = false,
        fromOnboarding: Boolean = false
    ) {
        // Without user info the call returns and uiState keeps its previous value.
        val user = userContext.ensureUserInfo().value ?: return
        if (user.isProUser()) {
            uiState.value = LoadState.EMPTY
            return
        }
        val config = userContext.userConfigState.value
        if (config.disableSubscriptionOffer == true) {
            uiState.value = LoadState.EMPTY
            Analytics.track("disableSubscriptionOffer")
            return
        }
        // When the remote string equals this fixed value the offer is switched off.
        if (Firebase.remoteConfig.getString("disableOfferVC") == "1289") {
            // remote config
            uiState.value = LoadState.EMPTY
            return
        }
        uiState.value = LoadState.LOADING

        // users who joined more than two days ago
        val isOldUser = System.currentTimeMillis() - user.dateJoined > 2L * 24 * 60 * 60 * 1000
        // True when a shown offer is still within its invalid time, so the offer is rebuilt for
        // sharedSale without opening the dialog again.
        var onlyShowGift = false
        if (!force && !fromOnboarding) {
            val lastShowTime = AppPreferences.getLong("LastOfferShow" + userContext.getUserId(), 0L)
            val cd = AppPreferences.getLong("OfferCoolDown" + userContext.getUserId(), 0L)
            val expire = AppPreferences.getLong("countDownEndIn" + userContext.getUserId(), 0L)
            // All three must hold to be inside a cooldown: e.g. countdown end 10:00, now 09:30,
            // last shown 09:20 with a 30-minute cooldown gives 10 minutes since the last show,
            // which is under 30, so this branch runs.
            if (expire > 0
                && System.currentTimeMillis() < expire
                && (System.currentTimeMillis() - lastShowTime < cd)
            ) {
                // The invalid time is written by showAlert; if it has passed, the cooldown blocks
                // the offer and NO_MORE is reported.
                onlyShowGift = System.currentTimeMillis() < AppPreferences.getLong(PrefKeys.userKey("OfferInvalidTime"))
                if (!onlyShowGift) {
                    uiState.value = LoadState.NO_MORE
                    return
                }
            }
        }
        // New users (joined within two days) who have opened the app fewer than two times get
        // nothing, and uiState stays LOADING.
        if (!onlyShowGift && !fromOnboarding && !isOldUser
            && AppPreferences.getLong("appOpenCount" + userContext.getUserId(), 0L) < 2L
        ) {
            return
        }
        Analytics.track("requestFlashSale")
        // The request runs on the IO dispatcher; an API error is reported without a toast and
        // resp.data is still returned.
        val data = withContext(Dispatchers.IO) {
            val api = ServiceFactory.retrofit().create(BillingApi::class.java)
            val resp = api.flashSale()
            ErrorHandler.handle(resp.error, showToast = false)
            return@withContext resp.data
        }
        val saleData = if (data.offers.isNotEmpty()) {
            data
        } else null
        if (saleData == null) {
            uiState.value = LoadState.EMPTY
            return
        }
        val offers = saleData.offers!!
        // Countdown is in seconds, so 3600 stores now plus 3,600,000 ms as the end of the sale.
        AppPreferences.putLong(
            "countDownEndIn" + userContext.getUserId(),
            System.currentTimeMillis() + saleData.countdown * 1000L
        )
        // Cooldown scales with the countdown: 3600 s with a ratio of 0.5 gives 1,800,000 ms, which
        // the check above compares with the time since the last show.
        AppPreferences.putLong(
            "OfferCoolDown" + userContext.getUserId(),
            (saleData.countdown * saleData.cooldownRatio * 1000L).toLong()
        )
        // Every offered plan is queried under the first offer's product id.
        val productId = offers.first().productID
        billing.queryOfferProducts(
            PremiumProduct(productId, offers.map { Plan(it.planID, listOf(it.offerID)) }, null),
            filter = true
        )
            .filter {
                // An empty list means the store validated no plan, so EMPTY is reported and
                // nothing reaches collectLatest.
                val validated = it.isNotEmpty()
                if (!validated) {
                    uiState.value = LoadState.EMPTY
                }
                validated
            }
            .map { products ->
                val hasFreeTrial = products.any { (it.freeDays ?: 0) > 0 }
                // A headline is built only for a single plan: the free-trial text wins, otherwise
                // the percentage off when it is positive.
                val title = if (products.size <= 1) {
                    if (hasFreeTrial) {
                        AppContext.current().getString(R.string.premium_offer_highlight_try_free)
                    } else if ((saleData.off ?: 0) > 0) {
                        AppContext.current().getString(R.string.premium_offer_x_off, "${saleData.off}%")
                    } else null
                } else null
                // The most expensive monthly price is the base that each plan's discount is
                // measured against.
                val maxPrice = products.maxBy { it.pricePerMonth }.pricePerMonth
                // With a free trial every plan is listed; without one only the first plan is.
                val shown = if (hasFreeTrial) products else products.take(1)
                var selectedFound = false
                val items = shown.mapIndexed { index, product ->
                    val phases = product.offer!!.pricingPhases.pricingPhaseList
                    // Picks the first paid phase, so for a free week followed by 4.99 a month the
                    // 4.99 phase is used; if no phase is paid, the last one is.
                    val phase = phases.firstOrNull { it.priceAmountMicros > 0L } ?: phases.last()
                    val freeDays = product.freeDays ?: 0
                    val planTitle = if (freeDays > 0) {
                        AppContext.current().getString(R.string.premium_flash_sale_x_day_free, freeDays.toString())
                    } else {
                        AppContext.application().getString(
                            R.string.premium_price_plan_title,
                            phase.formattedPrice,
                            BillingPeriodKt.getNumberWithPeriod(phase)
                        )
                    }
                    val priceLine = if (freeDays > 0) {
                        // Weekly plans show their price per 7 days with a week unit, others per 30
                        // days with a month unit.
                        if (product.basePeriod == 'W') {
                            AppContext.current().getString(
                                R.string.premium_flash_sale_price_with_free_v2,
                                AppContext.current().getString(R.string.common_x_day, freeDays.toString()),
                                buildString {
                                    product.currencySymbol?.let { append(it) }
                                    append(product.priceForDays(7))
                                },
                                AppContext.current().getString(R.string.week)
                            )
                        } else {
                            AppContext.current().getString(
                                R.string.premium_flash_sale_price_with_free_v2,
                                AppContext.current().getString(R.string.common_x_day, freeDays.toString()),
                                buildString {
                                    product.currencySymbol?.let { append(it) }
                                    append(product.priceForDays(30))
                                },
                                AppContext.current().getString(R.string.common_month)
                            )
                        }
                    } else if (product.basePeriod == 'W') {
                        // A one-week plan shows just its length instead of a price per week.
                        if (product.week == 1) {
                            AppContext.application().getString(R.string.common_x_week, "1")
                        } else {
                            AppContext.application().getString(
                                R.string.premium_only_price_of_week_v2,
                                buildString {
                                    product.currencySymbol?.let { append(it) }
                                    append(product.priceForDays(7))
                                }
                            )
                        }
                    } else {
                        AppContext.application().getString(
                            R.string.premium_only_price_of_week,
                            buildString {
                                product.currencySymbol?.let { append(it) }
                                append(product.priceForDays(30))
                            }
                        )
                    }
                    // only the first matching plan gets preselected
                    val selected = !selectedFound && (hasFreeTrial && !product.beenProUser
                            || !hasFreeTrial && product.month == 12
                            || products.size == 1
                            || index == shown.lastIndex)
                    // For example, with trial plans the first plan on which the user was never pro
                    // is chosen; without a trial the 12-month plan is; failing both, the last
                    // shown plan is chosen.
                    if (selected) {
                        selectedFound = true
                    }
                    // Ratio to the dearest plan: 5 against a maximum of 10 gives 0.5, shown as 50
                    // off; the dearest plan itself gives 1 and gets no label.
                    val discount = (product.pricePerMonth / maxPrice).takeIf { it < 1f }?.let {
                        AppContext.current().getString(R.string.billing_plan_off, ((1 - it) * 100).toInt())
                    }
                    OfferPlanItem(product, planTitle, priceLine, selected, discount)
                }
                // A payment note is built only for a single plan, with the trial length when it
                // has one, and the first paid phase's price and period.
                val paymentNote = if (products.size == 1) {
                    val product = products.first()
                    val phases = product.offer!!.pricingPhases.pricingPhaseList
                    val phase = phases.firstOrNull { it.priceAmountMicros > 0L } ?: phases.last()
                    if (hasFreeTrial) {
                        AppContext.current().getString(
                            R.string.premium_flash_sale_free_offer_payment_v2,
                            (product.freeDays ?: 0).toString(),
                            phase.formattedPrice,
                            BillingPeriodKt.getPeriodText(phase)
                        )
                    } else {
                        AppContext.current().getString(
                            R.string.premium_flash_sale_normal_offer_payment_v2,
                            phase.formattedPrice,
                            BillingPeriodKt.getPeriodText(phase)
                        )
                    }
                } else null
                // The countdown is shown only for a single plan with a positive countdown.
                val showCountdown = products.size == 1 && saleData.countdown > 0
                val multiple = products.size > 1
                // Trial days of the preselected row, or 0 when no row is selected.
                val selectedTrialDays = items.firstOrNull { it.selected }?.product?.freeDays ?: 0
                val singleTrial = products.size == 1 && hasFreeTrial
                Pair(
                    FlashSaleState(
                        saleData,
                        title,
                        paymentNote,
                        showCountdown,
                        hasFreeTrial,
                        multiple,
                        selectedTrialDays,
                        singleTrial
                    ),
                    items
                )
            }
            .catch { e ->
                Analytics.track("checkOfferError")
                // Errors from the store query or from building the rows end the flow here with
                // ERROR.
                uiState.value = LoadState.ERROR
                AppLogger.error("Offer", e)
            }
            .collectLatest { (state, items) ->
                offerAlert.value = OfferAlertData(state, items)
                // A direct fetch tries to open the dialog on the current activity; if there is no
                // FragmentActivity, uiState stays LOADING.
                if (!fromOnboarding && !onlyShowGift) {
                    val fragmentActivity = ActivityTracker.current() as? FragmentActivity
                    if (fragmentActivity != null) {
                        // On a ProfileHost, or once the fragment state is saved, the dialog is not
                        // shown and REQUEST_NEXT asks the caller to deal with it.
                        if (fragmentActivity is ProfileHost) {
                            uiState.value = LoadState.REQUEST_NEXT
                        } else if (fragmentActivity.supportFragmentManager.isStateSaved) {
                            uiState.value = LoadState.REQUEST_NEXT
                        } else {
                            showAlert(fragmentActivity, state, items)
                            uiState.value = LoadState.SUCCESS
                        }
                    }
                    return@collectLatest
                }
                uiState.value = LoadState.SUCCESS
                sharedSale.value = Pair(state, items)
            }
    }

    /**
     * Publishes the offer to sharedSale, shows or updates the dialog when fragments can still be
     * committed, and in every case records the offer's invalid time and clears sharedSale after
     * the countdown.
     */
    fun showAlert(
        activity: FragmentActivity,
        state: FlashSaleState,
        products: List<OfferPlanItem>
    ) {
        sharedSale.value = Pair(state, products)
        if (!activity.supportFragmentManager.isStateSaved) {
            // An alert already on screen under this tag is reused, so only its offers and purchase
            // callback are replaced.
            val existing = activity.supportFragmentManager.findFragmentByTag("PremiumOffOfferAlert")
                    as? PremiumOffOfferAlertV4
            val fragment = existing ?: PremiumOffOfferAlertV4.create(state)
            // A purchase from the dialog attaches billing to this activity first, then buys the
            // plan with the sale cohort and plan id as extra parameters.
            fragment.setOffers(products) { product, flashSaleData ->
                activity.lifecycleScope.launch {
                    billing.attach(activity)
                    billing.purchase(product, listOf(
                        Pair("cohort", flashSaleData.cohort),
                        Pair("plan", product.planId)
                    ))
                }
            }
            // Only a newly created alert is shown, which keeps a second copy from stacking on the
            // first.
            if (existing == null) {
                fragment.show(activity.supportFragmentManager, "PremiumOffOfferAlert")
            }
            // This show time starts the cooldown that fetchOffer checks on its next call.
            AppPreferences.putLong("LastOfferShow" + userContext.getUserId(), System.currentTimeMillis())
            uiState.value = LoadState.SUCCESS
        }
        // Runs even when the dialog was not shown because the state was saved, so the invalid time
        // and the later clearing still happen.
        GlobalScope.launch {
            // keep the offer valid until its countdown ends, then clear it
            AppPreferences.putLong(
                PrefKeys.userKey("OfferInvalidTime"),
                System.currentTimeMillis() + state.saleData.countdown * 1000L
            )
            delay(state.saleData.countdown * 1000L)
            // Posted: this coroutine runs off the main thread, where LiveData refuses setValue.
            sharedSale.postValue(null)
        }
    }

}
