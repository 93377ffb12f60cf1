/*
 * Holds a Gson-mapped access and refresh token pair with its expireAt value.
 */
package pdb.app.network

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class AuthInfo(
    @field:SerializedName("accessToken") val accessToken: String,
    @field:SerializedName("expireAt") val expireAt: Long,
    @field:SerializedName("refreshToken") val refreshToken: String,
)
