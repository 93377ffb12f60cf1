/*
 * Joins a product's subscription offers with commas, one formatted offer each; with no offer list,
 * this prints "null".
 */
package pdb.app.billing

import com.android.billingclient.api.ProductDetails

object ProductDetailsFormatter : (ProductDetails) -> CharSequence {
    override fun invoke(details: ProductDetails) = "${details.subscriptionOfferDetails?.joinToString(transform = ProductOfferFormatter)}\n"
}
