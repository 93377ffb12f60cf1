/*
 * Joins a product's subscription offers with commas using the line formatter; with no offer list,
 * this prints "null".
 */
package pdb.app.billing

import com.android.billingclient.api.ProductDetails

object ProductDetailsLinesFormatter : (ProductDetails) -> CharSequence {
    override fun invoke(details: ProductDetails) = "${details.subscriptionOfferDetails?.joinToString(transform = ProductOfferLineFormatter)}\n"
}
