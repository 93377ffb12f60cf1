package pdb.app.network

import androidx.annotation.Keep
import unnamed.Json

/**
 * The show field has no default, so every instance must supply it.
 */
@Keep
data class SubscriptionReminderConfig(
    @Json("show") val show: Boolean,
)
