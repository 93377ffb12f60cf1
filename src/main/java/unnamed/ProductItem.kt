package unnamed

import com.android.billingclient.api.ProductDetails

/**
 * A coin pack on sale: the server's pack ([id], [coins], [icon]) joined to its Play product details.
 */
data class ProductItem(
    val id: String,
    val coins: Int,
    val currency: String,
    val icon: String?,
    val productDetails: ProductDetails,
) {
    val productId: String get() = id
    val coinCount: Int get() = coins
    val coinImageModel: Any? get() = icon
    /** The price Play shows for the pack, or its currency code when Play gives none. */
    val priceText: String get() = productDetails.oneTimePurchaseOfferDetails?.formattedPrice ?: currency
}
