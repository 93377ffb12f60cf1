/*
 * Gson model for a subscription notification message, kept intact for serialization by @Keep.
 */
package pdb.app.billing.socket

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The token field is read from purchaseToken, purchaseReceipt or subscriptionID, but is written as
 * purchaseToken.
 */
@Keep
data class BillingSubServerMessage(
    @SerializedName("notificationType")
    val notificationType: String,

    @SerializedName("productID")
    val productID: String,

    @SerializedName(value = "purchaseToken", alternate = ["purchaseReceipt", "subscriptionID"])
    val subscriptionID: String,

    @SerializedName("userID")
    val userID: String,

    @SerializedName("version")
    val version: String
)
