/*
 * Request body pairing a platform with the product and purchase to redeem.
 */
package pdb.app.billing

import androidx.annotation.Keep

@Keep
data class RedeemBody(
    val platform: String,
    val productID: String,
    val purchaseID: String
)
