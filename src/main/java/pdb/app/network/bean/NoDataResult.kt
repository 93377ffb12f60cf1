/*
 * Response body that carries only an error and an optional message.
 */
package pdb.app.network.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class NoDataResult(
    @SerializedName("error")
    val error: Error,
    @SerializedName("message")
    val message: String?
)
