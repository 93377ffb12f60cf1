/*
 * Describes one subscription plan built around a billing-library ProductDetails and its chosen
 * offer, with per-period prices. Helper methods scale and truncate those prices.
 */
package unnamed

import com.android.billingclient.api.ProductDetails

data class Product(
    val productDetails: ProductDetails,
    val offerToken: String,
    val month: Int,
    val price: String,
    val pricePerDay: Float,
    val off: Int,
    val freeDays: Int? = null,
    val pricePerMonth: Float,
    val isPopular: Boolean = false, // if is popular choose
    val planId: String,
    val currencySymbol: String? = null,
    val offer: ProductDetails.SubscriptionOfferDetails?,
    val basePlanPrice: ProductDetails.PricingPhase? = null,
    val pricePerYear: Float,
    val pricePerWeek: Float,
    val beenProUser: Boolean = false,
    val week: Int = 0,
    val basePeriod: Char = 'M',
    val period: Char = 'M',
    val activePurchase: com.android.billingclient.api.Purchase? = null,
) {
    fun hasFreeDays(): Boolean {
        // A null and a zero count of free days both yield false.
        return (freeDays ?: 0) > 0
    }

    fun priceForDays(days: Int = 1): Float {
        val price = (pricePerDay * days)
        // Dividing by 10000, truncating to Int, then dividing by 100 scales by one million and
        // cuts to two decimals without rounding. For example, pricePerDay 1234567 and days 1 give
        // 123.4567, then 123, then 1.23.
        return (price / 10000f).toInt() / 100f
    }

    fun priceForMonths(month: Int = 1): Float {
        val price = (pricePerMonth * month)
        return (price / 10000f).toInt() / 100f
    }

    /**
     * Same scaling and truncation as priceForDays, applied to pricePerWeek.
     */
    fun priceForWeeks(week: Int = 1): Float {
        val price = (pricePerWeek * week)
        return (price / 10000f).toInt() / 100f
    }
}
