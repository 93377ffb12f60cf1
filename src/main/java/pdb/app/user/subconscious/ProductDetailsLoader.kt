/*
 * Turns the server's token packs into store offers. It queries Play Billing for the in-app details
 * of every pack id, keys them by product id, and builds one ProductOffer per pack with its
 * formatted price and a per-token discount against the smallest pack. The cold flow repeats the
 * query and emits one list on each collection.
 */
package pdb.app.user.subconscious

import androidx.collection.ArrayMap

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.QueryProductDetailsParams

import pdb.app.billing.QuestionTokenData

import com.android.billingclient.api.BillingClient
import unnamed.BillingException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import unnamed.ProductOffer
import kotlinx.coroutines.flow.flow
import com.android.billingclient.api.queryProductDetails
import kotlinx.coroutines.withContext

class ProductDetailsLoader(private val data: QuestionTokenData) {
    suspend operator fun invoke(billingClient: BillingClient): Flow<List<ProductOffer>> = flow {
        val offers = withContext(Dispatchers.IO) {
            val productList = data.results
            val params = QueryProductDetailsParams.newBuilder().setProductList(
                productList.map {
                    QueryProductDetailsParams.Product.newBuilder().setProductId(it.id).setProductType("inapp").build()
                }
            ).build()
            val detailsResult = withContext(Dispatchers.IO) {
                billingClient.queryProductDetails(params)
            }
            // Any response code other than 0 (OK) is thrown as BillingException, which ends the
            // flow with that error.
            if (detailsResult.billingResult.responseCode != 0) {
                throw BillingException(detailsResult.billingResult.responseCode, detailsResult.billingResult.debugMessage)
            }
            // Packs missing from the response are dropped by mapNotNull below, and a duplicate
            // productId keeps its last entry.
            ArrayMap<String, ProductDetails>().apply {
                detailsResult.productDetailsList?.forEach { put(it.productId, it) }
            }.let { productDetailsMap ->
                val defaultProduct = productList.minBy { it.tokens }
                // This is the reference price per token in micros, taken from the pack with the
                // fewest tokens. data.results must not be empty, because minBy throws on an empty
                // list. If that pack has no details the price is 0, which disables every discount.
                val defaultPrice: Float = ((productDetailsMap[defaultProduct.id]?.oneTimePurchaseOfferDetails?.priceAmountMicros ?: 0L) / defaultProduct.tokens).toFloat()
                productList.mapNotNull { product ->
                    productDetailsMap[product.id]?.let { details ->
                        ProductOffer(
                            product = product,
                            details = details,
                            price = details.oneTimePurchaseOfferDetails?.formattedPrice ?: "unknown",
                            discount = if (defaultPrice > 0 && defaultProduct.id != product.id) {
                                // Example: a 5-token pack at 4,990,000 micros costs 998,000 per
                                // token. A 20-token pack at 14,990,000 micros costs 749,500 per
                                // token, a ratio near 0.751, so the discount is 24. Results
                                // outside 1..99, such as for a dearer pack, become null.
                                val unitPrice = (details.oneTimePurchaseOfferDetails?.priceAmountMicros ?: 0L) / product.tokens
                                if (unitPrice > 0) {
                                    // percentage saved per token compared with the smallest pack
                                    ((1.0f - unitPrice / defaultPrice) * 100 / 100 * 100).toInt().takeIf { (1..99).contains(it) }
                                } else {
                                    null
                                }
                            } else {
                                null
                            }
                        )
                    }
                }
            }
        }
        emit(offers)
    }
}
