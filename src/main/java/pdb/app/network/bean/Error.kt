/*
 * Error body whose fields are mapped by Gson names; details is untyped, so callers must check its
 * runtime type.
 */
package pdb.app.network.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Error(
    @SerializedName("code")
    val code: String = "",
    @SerializedName("details")
    val details: Any? = null,
    @SerializedName("message")
    val message: String? = ""
)
