/*
 * Bundles a coin purchase screen's data into one immutable value.
 */
package unnamed

/**
 * loadState defaults to ERROR, so an instance built without naming it reads as failed.
 */
data class CoinPurchaseInfo(
    val balance: Int,
    val coinProducts:List<ProductItem>,
    val loadState:LoadState = LoadState.ERROR,
    val selectedProductId:String? = null,
    val coinImageModel:Any = "https://static.cdn.example/app_static/purchase_product_coin.png",
    val product: Product? = null,
    val priceText:String? = null,
    val premiumItems: List<pdb.app.billing.PremiumItem> = emptyList(),
    val isPro:Boolean = false,
    val bgOfferUrl: String? = null
)

/** The name the coin purchase screens use for this state. */
typealias CoinInfoState = CoinPurchaseInfo
