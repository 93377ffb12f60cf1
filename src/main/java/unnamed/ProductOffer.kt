package unnamed

import com.android.billingclient.api.ProductDetails
import pdb.app.billing.QuestionTokenProduct

/**
 * A question-token pack with its store details, formatted price and the percentage saved per token
 * against the smallest pack (null when there is no saving).
 */
data class ProductOffer(
    val product: QuestionTokenProduct,
    val details: ProductDetails,
    val price: String,
    val discount: Int?,
)
