/*
 * Wraps one boolean read from the JSON key show.
 */
package pdb.app.network

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SubscriptionReminderConfig(
    @SerializedName("show") val show: Boolean,
)
