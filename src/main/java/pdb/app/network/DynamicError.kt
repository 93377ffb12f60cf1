/*
 * Gson-mapped pair of a lang value and its wording text.
 */
package pdb.app.network

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DynamicError(
    @SerializedName("lang") val lang: String,
    @SerializedName("wording") val wording: String
)
