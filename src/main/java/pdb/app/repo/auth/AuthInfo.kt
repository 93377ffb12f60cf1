/*
 * Gson-mapped token pair whose access-token expiry comes from JSON key expireAt, unlike Data's
 * expiredAt.
 */
package pdb.app.repo.auth

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AuthInfo(
    @SerializedName("accessToken")
    val accessToken: String,
    @SerializedName("expireAt")
    val expireAt: Long,
    @SerializedName("refreshToken")
    val refreshToken: String
)
