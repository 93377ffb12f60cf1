/*
 * Redeem reply holding a finish flag plus the product and purchase IDs.
 */
package pdb.app.billing

import androidx.annotation.Keep

@Keep
data class RedeemResult(
    val finish: Boolean,
    val productID: String,
    val purchaseID: String
)
