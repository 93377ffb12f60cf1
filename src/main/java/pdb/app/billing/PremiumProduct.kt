/*
 * Bundles a product's id, its plans, an optional referencing plan and a prior-pro flag.
 */
package pdb.app.billing

import androidx.annotation.Keep

@Keep
data class PremiumProduct(
    val productID: String,
    val plans: List<Plan>,
    val referencingPlan: ReferencingPlan?,
    val beenProUser: Boolean = false
)
