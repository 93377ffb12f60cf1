/*
 * Gson model reading a single string from the JSON "id" key.
 */
package pdb.app.billing

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CreatedSubscriberData(
    @SerializedName("id") val id: String
)
