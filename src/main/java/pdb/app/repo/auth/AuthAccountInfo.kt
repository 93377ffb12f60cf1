/*
 * Gson-mapped account response pairing the per-provider Auths with a free-text information string.
 */
package pdb.app.repo.auth

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AuthAccountInfo(
    @SerializedName("auth")
    val auths: Auths,
    @SerializedName("information")
    val information: String
)
