/*
 * Merges the user's premium banner config with the billing products flow, filling the banner's
 * priceADay from the product's currency symbol and per-day price. Constructing the class calls
 * loadPremiumBanner and fetchPurchases.
 */
package unnamed

import androidx.lifecycle.asFlow
import kotlinx.coroutines.flow.combine
import pdb.app.billing.PurchaseManager
import pdb.app.common.UserContext

class PremiumBannerCombiner(userContext: UserContext, billingV2: PurchaseManager) {
    /**
     * combine emits only after both sources have produced a value, and re-emits whenever either
     * one changes.
     */
    val premiumBanner =
        combine(
            userContext.premiumBanner,
            billingV2.products.asFlow()
        ) { onlineConfig, product ->
            if (onlineConfig == null) {
                // With no banner config the result is null, whatever the product is.
                null
            } else {
                onlineConfig.copy(
                    priceADay =
                        if (product == null) {
                            // Without a product the banner is kept, but priceADay is cleared.
                            null
                        } else {
                            buildString {
                                // currencySymbol 是可空类型，需要先处理 null 值
                                product.currencySymbol?.let { append(it) }
                                append(product.priceForDays())
                            }
                        }
                )
            }
        }

    init {
        userContext.loadPremiumBanner()
        billingV2.fetchPurchases()
    }
}
