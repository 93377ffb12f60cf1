/*
 * Gson model for the message that starts a subscription for a user.
 */
package pdb.app.billing.socket

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * subscriptionID is written as purchaseReceipt and can also be read from a subscriptionID key.
 */
@Keep
data class StartSubMessage(
    @SerializedName("userID")
    val userID: String,

    @SerializedName(value = "purchaseReceipt", alternate = ["subscriptionID"])
    val subscriptionID: String,

    @SerializedName("productID")
    val productID: String = "wings_pdb"
)
