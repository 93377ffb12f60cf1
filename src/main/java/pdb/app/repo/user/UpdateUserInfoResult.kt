/*
 * Wraps an untyped payload and an error read from the data and error JSON keys.
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import pdb.app.network.bean.Error
import com.google.gson.annotations.SerializedName

@Keep
data class UpdateUserInfoResult(
    @SerializedName("data")
    val data: Any,
    @SerializedName("error")
    val error: Error = Error()
)
