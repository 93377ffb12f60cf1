/*
 * Names a product, one of its plans and an offer, by ID.
 */
package pdb.app.billing

import androidx.annotation.Keep

@Keep
data class ReferencingPlan(
    val productID: String,
    val planID: String,
    val offerId: String
)
