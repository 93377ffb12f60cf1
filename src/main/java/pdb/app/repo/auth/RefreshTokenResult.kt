/*
 * Gson model of a token refresh response that holds both an AuthInfo and an Error object.
 */
package pdb.app.repo.auth

import androidx.annotation.Keep
import pdb.app.network.bean.Error
import com.google.gson.annotations.SerializedName

@Keep
data class RefreshTokenResult(
    @SerializedName("data")
    val data: AuthInfo,
    @SerializedName("error")
    val error: Error
)
