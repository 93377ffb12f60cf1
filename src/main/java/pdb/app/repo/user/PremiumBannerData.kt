/*
 * Holds a pro flag, an optional expiration, a required threshold, a duration unit and an optional
 * daily price.
 */
package pdb.app.repo.user

import androidx.annotation.Keep

@Keep
data class PremiumBannerData(
    val isProUser: Boolean,
    val expiration: Int?,
    val expirationThreshold: Int,
    val priceDurationUnit: String,
    val priceADay: String?,
)
