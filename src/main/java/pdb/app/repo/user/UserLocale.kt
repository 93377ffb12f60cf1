/*
 * Language codes in several ISO 639 forms plus a name; only the ISO 639-1 code lacks a default.
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class UserLocale(
    @SerializedName("ISO6391")
    val iSO6391: String?,
    @SerializedName("ISO6392B")
    val iSO6392B: String? = null,
    @SerializedName("ISO6392T")
    val iSO6392T: String? = null,
    @SerializedName("ISO6393")
    val iSO6393: String? = null,
    @SerializedName("name")
    val name: String? = null
)
