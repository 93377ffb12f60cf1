/*
 * Turns a product-details query result into an ordered list of offers for one premium product and
 * routes finished purchases by their product id. planOffers matches the queried subscriptions
 * against the product's plans, computes each offer's discount against a reference price, picks one
 * offer per plan, and gives every offer the same billing period. retryUserContextRefresh requests
 * the grace period through TokenRefresher and refreshes UserContext whether or not that call
 * fails. The nested classes are small logging and tracking callbacks.
 */
package pdb.app.billing

import android.os.Bundle
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlinx.coroutines.delay
import pdb.app.common.UserContext

internal class PurchaseManager {

    /**
     * Suspending wrapper that passes both arguments to lu.d and returns its result unchanged.
     */
    private suspend fun queryProductDetails(
        billingClient: hu,
        queryProductDetailsParams: QueryProductDetailsParams
    ): bl4 {
        return lu.d(
            billingClient,
            queryProductDetailsParams
        )
    }

    /**
     * UserContext.refresh runs on both paths, so a failed grace-period request still refreshes the
     * context, only without the 100 ms pause.
     */
    private suspend fun retryUserContextRefresh() {
        try {
            TokenRefresher.request(BillingApi::class.java) { api: BillingApi ->
                api.gracePeriod()
            }
            delay(100)
            UserContext.refresh()
        } catch (e: Throwable) {
            UserContext.refresh()
        }
    }

    private fun planOffers(
        productDetailsResult: bl4,
        product: PremiumProduct,
        fallbackToBasePlan: Boolean
    ): List<ProductOffer>? {
        // A null list ends the method with null before anything is logged.
        val productDetailsList = productDetailsResult.b() ?: return null

        AppLogger.debug("Billing", PremiumProductLogLambda(product))

        AppLogger.debug("Billing", ProductOfferLogLambda(productDetailsList))

        // Products whose productId is not one of the product's plan ids are dropped before any
        // pricing.
        val validPlans = product.plans.map {
            it.id
        }.toSet()

        val onlineProducts = productDetailsList.asSequence().filter {
            it.productId in validPlans
        }.flatMap { prod ->
            val yks = prod.subscriptions()
            // Discounts are relative to the most expensive referenced offer, or to the most expensive offer overall
            yks.filter {
                // A reference offer must belong to the referencing plan; when the reference has no
                // offer id (null or empty), every offer of that plan qualifies, otherwise only the
                // one with the same offer id.
                it.planId == product.referencingPlan?.planID
                        && (product.referencingPlan?.offerId?.isNotEmpty() != true
                        || product.referencingPlan?.offerId == it.offer?.offerId)
            }.takeIf { it.isNotEmpty() }?.maxBy { it.pricePerMonth }?.let { best ->
                val bestPrice = best.pricePerMonth
                // Each offer gets off = 100 × (1 − price/reference), truncated by toInt; the
                // reference offer itself gets 0, and a non-positive reference forces 0 for all.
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
                // No qualifying reference offer was found, so the costliest subscription of this
                // product becomes the reference.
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

        // Keyed by planId, so every entry in a group shares that plan id.
        val onlinePlans = onlineProducts.groupBy { it.planId }

        val onlinePlansPlan = product.plans.mapNotNull { plan ->
            val productOffers = onlinePlans[plan.id]
            val productOffer = if (productOffers != null) {
                // The plan's preferred offer ids are tried in their listed order, and the first
                // one found online wins.
                plan.offers.firstNotNullOfOrNull { offer ->
                    productOffers.firstOrNull { it.offer?.offerId == offer }
                }
            } else null

            // Since every entry in the group already has this planId, the fallback yields the
            // group's first entry; a plan with no match and no fallback is dropped.
            val offer = productOffer
                    ?: if (fallbackToBasePlan) onlinePlans[plan.id]?.firstOrNull { it.planId == plan.id || it.offer?.offerId.isNullOrEmpty() } else null

            // pricePerYear comes from the first pricing phase of the first group entry that has a
            // non-null offer id, or stays null.
            offer?.copy(
                pricePerYear = onlinePlans[plan.id]?.firstOrNull {
                    it.offer?.offerId != null
                }?.offer?.pricingPhases?.pricingPhaseList?.firstOrNull(),
                beenProUser = product.beenProUser
            )
        }
        AppLogger.debug("Billing", ResultProductOfferLogLambda(onlinePlansPlan))

        // Reported only when fallback is off, since an empty result is then the only sign that no
        // configured offer exists online.
        if (!fallbackToBasePlan && onlinePlansPlan.isEmpty()) {
            AppLogger.reportError(
                "Billing",
                RuntimeException("No product:" + product + ", Offer: " + productDetailsList.joinToString {
                    ProductDetailsLinesFormatter.format(
                        it
                    )
                })
            )
        }

        val onlineLast = onlinePlansPlan.toMutableList()

        val extraPlans = mutableListOf<ProductOffer>()

        // Offers are regrouped in the order of product.plans; anything not matching a plan id is
        // appended afterwards.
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
        return extraPlans.map {
            it.copy(
                period = period
            )
        }
    }

    /**
     * Only the first product id is inspected: "wings" is acknowledged, "coin" and "qtn_" are
     * redeemed, and any other prefix or an empty product list is reported as an error.
     */
    private fun routePurchase(purchase: Purchase) {
        when {
            purchase.products.firstOrNull()?.startsWith("wings") == true -> {
                acknowledgeFor(purchase)
            }

            purchase.products.firstOrNull()?.startsWith("coin") == true -> {
                redeemPurchaseFor(purchase)
            }

            purchase.products.firstOrNull()?.startsWith("qtn_") == true -> {
                redeemPurchaseFor(purchase)
            }

            else -> AppLogger.reportError("Billing", RuntimeException("Unknown product $purchase"))
        }
    }

    /**
     * Log-message builders: each captures its values and formats the string only when invoked.
     */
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

    class InAppMessageLog(private val inAppMessageResult: co2) : Function0<String?> {
        override fun invoke(): String {
            return "inAppMessageResult ${inAppMessageResult.a()}"
        }
    }

    class BillingResultBundleWriter(private val billingResult: BillingResult) :
        Function1<Bundle, Unit> {
        /**
         * Records the billing response code under the key "code" in the given bundle.
         */
        override fun invoke(track: Bundle) {
            track.putInt("code", billingResult.responseCode)
        }
    }

    /**
     * Logs true when finished without an error, false when a throwable was passed.
     */
    object GracePeriodDoneLog : Function1<Throwable?, Unit> {
        override fun invoke(e: Throwable?) {
            AppLogger.info("Billing", "premiumGracePeriod done " + (e == null))
        }
    }
}
