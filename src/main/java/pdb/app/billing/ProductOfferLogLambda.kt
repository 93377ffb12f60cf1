/*
 * Lists each product's subscription offers in a log message, formatted only when invoked.
 */
package pdb.app.billing

import com.android.billingclient.api.ProductDetails

class ProductOfferLogLambda(private val thisRun: List<ProductDetails>) : () -> String {
    override fun invoke() = "Product Offer: ${thisRun.joinToString(transform = ProductDetailsFormatter)}"
}
