package unnamed

import pdb.app.billing.QuestionTokenData

/**
 * The question-token packs offered on the purchase page and the one selected.
 */
data class ProductState(
    val status: LoadState = LoadState.NONE,
    val tokens: Int = 0,
    val questionTokens: QuestionTokenData? = null,
    val products: List<TokenProductItem> = emptyList(),
    val selectedProduct: TokenProductItem? = null,
)
