package pdb.app.billing

import androidx.annotation.Keep
import unnamed.JsonName

/**
 * Kept from shrinking so the "plans" JSON field still maps onto this class.
 */
@Keep
data class BillingPlans(
    @JsonName("plans") val plans: List<String>
)
