package pdb.app.billing

import androidx.annotation.Keep
import unnamed.JsonName

/**
 * Kept from shrinking so the "id" JSON field still maps here.
 */
@Keep
data class CreatedSubscriberData(
    @JsonName("id") val id: String
)
