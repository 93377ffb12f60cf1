package unnamed

import com.android.billingclient.api.ProductDetails

/**
 * A question-token pack on the subconscious purchase page: the server's pack ([productId],
 * [tokens]), its tips, the store price once [details] are known ([estimatedPrice] before that),
 * the percentage saved per token against the smallest pack ([discount]), and whether it is the
 * default pack ([current]).
 */
data class TokenProductItem(
    val productId: String = "",
    val localizedTips: String? = null,
    val tokens: Int,
    val tips: String,
    val estimatedPrice: String? = null,
    val current: Boolean = false,
    val price: String? = null,
    val details: ProductDetails? = null,
    val discount: Int? = null,
) {
    /** What the pack's cell shows under its count: the store price, or the estimate before it is known. */
    val label: String? get() = price ?: estimatedPrice

    /** This pack with the store's details, priced by the store unless a price is already set. */
    fun withDetails(details: ProductDetails): TokenProductItem =
        copy(details = details, price = price ?: details.oneTimePurchaseOfferDetails?.formattedPrice)
}
