package unnamed

/**
 * loadState starts as ERROR until a load sets it. coinImageModel is any image model.
 */
data class CoinPurchaseInfo(
    val balance: Int,
    val coinProducts:List<PremiumProductInfo>,
    val loadState:LoadState = LoadState.ERROR,
    val selectedProductId:String? = null,
    val coinImageModel:Any = "https://static.cdn.example/app_static/purchase_product_coin.png",
    val product: PremiumProductInfo? = null,
    val priceText:String? = null,
    val premiumItems: List<PremiumProductInfo> = emptyList(),
    val isPro:Boolean = false,
    val bgOfferUrl: String? = null
)
