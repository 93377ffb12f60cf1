/*
 * Gson-mapped payload shared by AuthResult and EmailResult: session tokens with expiry, the
 * signed-in User, account deletion and reactivation state, and per-user OnBoarding flags. Of its
 * fields, only auth and onBoarding are declared nullable.
 */
package pdb.app.repo.auth

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Data(
    @SerializedName("accessToken")
    val accessToken: String,
    @SerializedName("expiredAt")
    val expiredAt: Long,
    @SerializedName("refreshToken")
    val refreshToken: String,
    @SerializedName("user")
    val user: User,
    @SerializedName("auth")
    val auth: String?,
    @SerializedName("deleteDate")
    val deleteDate: Long,
    @SerializedName("expireDate")
    val expireDate: Long,
    @SerializedName("needReactivate")
    val needReactivate: Boolean,
    @SerializedName("isNewUser")
    val isNewUser: Boolean,
    @SerializedName("onBoarding")
    val onBoarding: OnBoarding?,
)
