package pdb.app.billing

import com.android.billingclient.api.d

class ValidPlanFilter(private val validPlans: Set<String>) : (d) -> Boolean {
    /**
     * Details with a null offer list are rejected, and an empty validPlans rejects everything.
     */
    override fun invoke(details: d) = 
        details.d()?.any { validPlans.contains(it.a()) } ?: false
}
