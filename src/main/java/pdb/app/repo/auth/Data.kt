package pdb.app.repo.auth

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as uj5

/**
 * Only auth and onBoarding may be null; expiredAt and expireDate are separate Long fields.
 */
@Keep
data class Data(
    @uj5("accessToken")
    val accessToken: String,
    @uj5("expiredAt")
    val expiredAt: Long,
    @uj5("refreshToken")
    val refreshToken: String,
    @uj5("user")
    val user: User,
    @uj5("auth")
    val auth: String?,
    @uj5("deleteDate")
    val deleteDate: Long,
    @uj5("expireDate")
    val expireDate: Long,
    @uj5("needReactivate")
    val needReactivate: Boolean,
    @uj5("isNewUser")
    val isNewUser: Boolean,
    @uj5("onBoarding")
    val onBoarding: OnBoarding?,
)
