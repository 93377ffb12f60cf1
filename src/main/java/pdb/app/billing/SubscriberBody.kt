/*
 * Subscriber request body; Gson writes each field under its own name.
 */
package pdb.app.billing

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as uj5

/**
 * The explicit serialized names keep JSON keys fixed even if fields get renamed, and planID and
 * subscribeAfterTrial default to null so callers may omit them.
 */
@Keep
data class SubscriberBody(
    @field:uj5("subscriptionID")
    val subscriptionID: String,
    @field:uj5("userID")
    val userID: String,
    @field:uj5("purchaseReceipt")
    val purchaseReceipt: String,
    @field:uj5("planID")
    val planID: String? = null,
    @field:uj5("subscribeAfterTrial")
    val subscribeAfterTrial: Boolean? = null
)
