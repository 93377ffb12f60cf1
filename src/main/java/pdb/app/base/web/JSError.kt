/*
 * Bridge error code and message, mapped by Gson to matching keys.
 */
package pdb.app.base.web

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class JSError(
    @SerializedName("code")
    val code: String,
    @SerializedName("message")
    val message: String
)
