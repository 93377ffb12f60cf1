/*
 * Holds a user payload and an error read from JSON; Kotlin-built instances get an empty Error.
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import pdb.app.network.bean.Error

@Keep
data class UserInfoResult(
    @SerializedName("data")
    val data: UserData,
    @SerializedName("error")
    val error: Error = Error()
)
