package pdb.app.repo.auth

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as uj5

/**
 * Token pair; its key is expireAt, while Data uses expiredAt.
 */
@Keep
data class AuthInfo(
    @uj5("accessToken")
    val accessToken: String,
    @uj5("expireAt")
    val expireAt: Long,
    @uj5("refreshToken")
    val refreshToken: String
)
