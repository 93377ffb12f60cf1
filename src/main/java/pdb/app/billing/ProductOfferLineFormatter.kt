/*
 * Renders one subscription offer as "basePlanId + offerId" on its own line; a null offerId prints
 * as "null".
 */
package pdb.app.billing

import com.android.billingclient.api.ProductDetails

object ProductOfferLineFormatter : (ProductDetails.SubscriptionOfferDetails) -> CharSequence {
    override fun invoke(offer: ProductDetails.SubscriptionOfferDetails) = "${offer.basePlanId} + ${offer.offerId}\n"
}
