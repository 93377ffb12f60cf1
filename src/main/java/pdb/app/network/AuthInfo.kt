package pdb.app.network

import androidx.annotation.Keep

import unnamed.Json

@Keep
data class AuthInfo(
    @field:Json("accessToken") val accessToken: String,
    @field:Json("expireAt") val expireAt: Long,
    @field:Json("refreshToken") val refreshToken: String,
)
