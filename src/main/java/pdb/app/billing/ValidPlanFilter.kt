/*
 * Accepts product details with at least one offer whose base plan id is in validPlans; details
 * without any offers are rejected.
 */
package pdb.app.billing

import com.android.billingclient.api.ProductDetails

class ValidPlanFilter(private val validPlans: Set<String>) : (ProductDetails) -> Boolean {
    override fun invoke(details: ProductDetails) = 
        details.subscriptionOfferDetails?.any { validPlans.contains(it.basePlanId) } ?: false
}
